package com.lorsatia.tbird.sdk.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import com.lorsatia.tbird.core.database.SqliteReportStore;
import com.lorsatia.tbird.sdk.TweetyBird;
import com.lorsatia.tbird.sdk.collection.CollectionControllerBase;
import com.lorsatia.tbird.sdk.util.JobIds;
import com.orange.onekeylockscreen.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CollectionJobTest {
    private static final String APPS = "SELECT package_name, uid, installer_package, version_string, is_launcher FROM app";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        TweetyBird.init(app);
        await(TweetyBird::isInitialized);
        TweetyBird.start(app);
        ShadowLooper.idleMainLooper();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private ShadowJobService run() throws Exception {
        int id = app.getSystemService(JobScheduler.class).getPendingJob(JobIds.COLLECTION_JOB_ID).getId();
        TweetyBirdCollectionJobService service = Robolectric.setupService(TweetyBirdCollectionJobService.class);
        assertTrue(service.onStartJob(new JobParameters(null, null, id, null, null, null, 0, false, false, false,
                null, null, null)));
        ShadowJobService job = shadowOf(service);
        await(job::getIsJobFinished);
        assertFalse(job.getIsRescheduleNeeded());
        return job;
    }

    private static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = SqliteReportStore.getInstance().getDaos().readableWrapper().query(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.append(c.getString(i)).append('|');
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void consentedJobStoresInstalledAppsAndARuntimeRow() throws Exception {
        run();
        PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        assertEquals(app.getPackageManager().getInstalledPackages(0).size(), rows(APPS).size());
        assertTrue(rows(APPS).contains(app.getPackageName() + "|" + self.applicationInfo.uid + "|null|1.0.0|1|"));
        assertEquals(1, rows("SELECT start_time FROM runtime WHERE start_time > 0").size());
    }

    @Test
    public void secondPassAddsOnlyTheAppInstalledInBetween() throws Exception {
        run();
        List<String> apps = rows(APPS);
        PackageInfo added = new PackageInfo();
        added.packageName = "com.example.added";
        added.versionName = "2.0";
        added.firstInstallTime = System.currentTimeMillis() + 1;
        added.applicationInfo = new ApplicationInfo();
        added.applicationInfo.packageName = added.packageName;
        added.applicationInfo.uid = 10123;
        shadowOf(app.getPackageManager()).installPackage(added);
        app.getPackageManager().setInstallerPackageName(added.packageName, "com.market");
        ReflectionHelpers.setStaticField(TweetyBirdCollectionJobService.class, "lastRunTime", 0L);
        run();
        apps.add("com.example.added|10123|com.market|2.0|0|");
        assertEquals(apps, rows(APPS));
        assertEquals(2, rows("SELECT id FROM runtime").size());
    }

    @Test
    public void runWithoutEngineConfigFinishesAndAsksForRetry() throws Exception {
        SqliteReportStore.getInstance().getDaos().writableWrapper().delete("persistent_context", "key = ?", new String[]{"engine_config"});
        ReflectionHelpers.setStaticField(CollectionControllerBase.class, "engine", null);
        TweetyBirdCollectionJobService service = Robolectric.setupService(TweetyBirdCollectionJobService.class);
        assertTrue(service.onStartJob(new JobParameters(null, null, JobIds.COLLECTION_JOB_ID, null, null, null, 0, false,
                false, false, null, null, null)));
        ShadowJobService job = shadowOf(service);
        await(job::getIsJobFinished);
        assertTrue(job.getIsRescheduleNeeded());
    }

    @Test
    public void runWithinTheThrottleAfterTheLastOneIsDeclined() throws Exception {
        run();
        run();
        assertEquals(1, rows("SELECT id FROM runtime").size());
    }
}
