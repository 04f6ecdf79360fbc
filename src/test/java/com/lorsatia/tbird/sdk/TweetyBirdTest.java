package com.lorsatia.tbird.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.lorsatia.tbird.core.components.provider.ProviderHelper;
import com.lorsatia.tbird.sdk.collection.CollectionControllerBase;
import com.lorsatia.tbird.sdk.util.JobIds;
import com.orange.onekeylockscreen.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TweetyBirdTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestState.reset();
    }

    @Test
    public void initAnswersCallbackOnceProviderIsInitialised() throws Exception {
        AtomicInteger ready = new AtomicInteger();
        TweetyBird.registerTweetyBirdCallback(ready::incrementAndGet);
        TweetyBird.init(app);
        assertEquals(0, ready.get());
        await(TweetyBird::isInitialized);
        assertEquals(1, ready.get());

        assertTrue(TweetyBird.fetchGuid(app).matches("[0-9a-f]{16}[0-9]{16}"));
        assertTrue(CollectionControllerBase.getEngine(app).shouldSyncConsent);
        assertTrue(consent().startsWith("1:0:0:"));
        TweetyBird.registerTweetyBirdCallback(ready::incrementAndGet);
        assertEquals(2, ready.get());

        // Other apps can't send the debug commands.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction("com.lorsatia.tbird.DEBUG_COMMANDS")) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
                return;
            }
        }
        throw new AssertionError("no debug receiver");
    }

    @Test
    public void initThrowsWhenRequiredPermissionIsNotRequested() {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        for (String[] requested : new String[][]{{"android.permission.INTERNET", "android.permission.ACCESS_WIFI_STATE"},
                {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE"}, null}) {
            TestState.reset();
            info.requestedPermissions = requested;
            assertThrows(SecurityException.class, () -> TweetyBird.init(app));
            assertFalse(TweetyBird.isInitialized());
        }
    }

    @Test
    public void startSchedulesHourlyCollectionAndStopCancelsIt() throws Exception {
        TweetyBird.init(app);
        await(TweetyBird::isInitialized);
        assertNull(collectionJob());

        TweetyBird.start(app);
        await(() -> collectionJob() != null);
        assertTrue(TweetyBird.isStarted(app));
        assertTrue(collectionJob().isPeriodic());
        assertEquals(60 * 60 * 1000L, collectionJob().getIntervalMillis());

        TweetyBird.stop(app);
        await(() -> collectionJob() == null);
        assertFalse(TweetyBird.isStarted(app));
    }

    @Test
    public void firstRunWithLegacyAcceptanceDerivesImplicitConsent() throws Exception {
        app.getSharedPreferences("firststart", Context.MODE_PRIVATE).edit().putInt("eula.accepted", 2).commit();
        TweetyBird.init(app);
        await(TweetyBird::isInitialized);
        assertTrue(consent().startsWith("0:1:0:"));
    }

    @Test
    public void providerAnswersNoKeyOutsideCheckAccess() throws Exception {
        TweetyBird.init(app);
        await(TweetyBird::isInitialized);
        Uri uri = Uri.withAppendedPath(ProviderHelper.getBaseUri(app), "persistent_context_path");
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, new String[]{"guid"}, null)) {
            assertEquals(1, cursor.getCount());
        }
        assertNull(app.getContentResolver().query(uri, null, null, new String[]{"engine_config_version"}, null));
        ContentValues values = new ContentValues();
        values.put("guid", "0");
        assertEquals(0, app.getContentResolver().update(uri, values, null, new String[]{"guid"}));
        assertNotEquals("0", TweetyBird.fetchGuid(app));
    }

    @Test
    public void databaseDumpIsCopiedIntoTheAppsOwnFiles() throws Exception {
        TweetyBird.init(app);
        await(TweetyBird::isInitialized);
        app.getContentResolver().query(Uri.withAppendedPath(ProviderHelper.getBaseUri(app), "dump_database"), null, "copy.db", null, null);
        assertTrue(new File(app.getFilesDir(), "tb/backup/copy.db").length() > 0);
    }

    private String consent() {
        return ProviderHelper.getPersistentContextPath(app, "data_consent_local");
    }

    private JobInfo collectionJob() {
        return app.getSystemService(JobScheduler.class).getPendingJob(JobIds.COLLECTION_JOB_ID);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
