package com.lorsatia.tbird.core.runtime;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lorsatia.tbird.core.ContextOwner;
import com.lorsatia.tbird.core.config.EngineConfig;
import com.lorsatia.tbird.core.database.SqliteReportStore;
import com.lorsatia.tbird.core.engine.database.model.AppInfo;
import com.lorsatia.tbird.core.engine.database.model.Runtime;

/**
 * One collection pass on its own thread: records the apps installed since the last pass and a
 * runtime row in one transaction, then finishes the owner's job. A paused pass ends without
 * finishing it and leaves nothing in the store.
 */
public final class CoreController implements CoreHost {

    private volatile boolean paused;

    public final void initialize(final ContextOwner owner, EngineConfig config) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                collect(owner);
            }
        }).start();
    }

    @Override
    public final void pauseCollection() {
        paused = true;
    }

    private void collect(ContextOwner owner) {
        long startTime = System.currentTimeMillis();
        SqliteReportStore store = SqliteReportStore.getInstance();
        // 0 before the first pass, so every app counts as new then.
        long lastPass = store.getLong("last_collection_time");
        PackageManager pm = owner.getContext().getPackageManager();
        long collectStart = System.currentTimeMillis();

        store.beginTransaction();
        try {
            for (PackageInfo info : pm.getInstalledPackages(0)) {
                if (paused) {
                    return;
                }
                if (info.firstInstallTime < lastPass) {
                    continue;
                }
                AppInfo app = new AppInfo();
                app.setPackageName(info.packageName);
                app.setUid(info.applicationInfo.uid);
                app.setInstallerPackage(pm.getInstallerPackageName(info.packageName));
                app.setVersionString(info.versionName);
                app.setLauncher(pm.getLaunchIntentForPackage(info.packageName) != null);
                store.insertApp(app);
            }

            long endTime = System.currentTimeMillis();
            store.putPersistentValue("last_collection_time", String.valueOf(startTime));
            store.insertRuntime(new Runtime(startTime, endTime - startTime,
                    collectStart - startTime, endTime - collectStart));
            store.setTransactionSuccessful();
        } finally {
            store.endTransaction();
        }
        owner.setEnabled(true);
    }
}
