/*
 * Drives MainActivity's lock paths by faking the manufacturer, the SDK level and the device-admin
 * state, then checks which screen opens, whether the keyguard locks and whether MainActivity
 * finishes. setUp clears process-wide state and marks the privacy and permissions screens as
 * already seen, so launches reach the lock logic directly. tearDown puts the real Build values
 * back, because they are statics shared by the whole run. launch keeps the built activity in main
 * so that tests can check it finished.
 */
package com.orange.onekeylockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LockFlowTest {
    /**
     * These are read once, when the class loads, so they keep the real values even after a test
     * overwrites the Build statics.
     */
    private static final String MANUFACTURER = Build.MANUFACTURER;
    private static final int SDK_INT = Build.VERSION.SDK_INT;
    private Context app;
    private SharedPreferences prefs;
    private ComponentName admin;
    private MainActivity main;

    @Before
    public void setUp() {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("GlobalConfig", Context.MODE_PRIVATE);
        // Setting first_in and Has_ShowedPermissions to 1 skips the privacy dialog and the
        // usage-access screen; commit writes synchronously, so MainActivity reads the values at
        // once.
        prefs.edit().putInt("first_in", 1).putInt("Has_ShowedPermissions", 1).commit();
        admin = new ComponentName(app, Manage.class);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", MANUFACTURER);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", SDK_INT);
    }

    /**
     * The Build statics are overwritten by reflection, and every caller relies on tearDown to undo
     * it.
     */
    private void device(String manufacturer, int sdk) {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private ShadowActivity launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return shadowOf(main);
    }

    private void setAdminActive() {
        // This marks the app's Manage component active in the shadow DevicePolicyManager, which is
        // the state MainActivity's admin check reads.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void activeAdminLaunchLocksAtOnce() {
        // With admin already active, launching both locks the keyguard and finishes MainActivity.
        setAdminActive();
        launch();
        assertTrue(app.getSystemService(KeyguardManager.class).isKeyguardLocked());
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutAdminConsentRequestsAdminThenToasts() {
        // Without admin, MainActivity first opens GaveActivity for a result; its button finishes
        // it, and the returned result makes MainActivity request ACTION_ADD_DEVICE_ADMIN for
        // Manage.
        ShadowActivity shadow = launch();
        Intent gaveIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(GaveActivity.class.getName(), className(gaveIntent));
        GaveActivity gave = Robolectric.buildActivity(GaveActivity.class, gaveIntent).setup().get();
        gave.findViewById(R.id.btnGave).performClick();
        assertTrue(gave.isFinishing());
        shadow.receiveResult(gaveIntent, shadowOf(gave).getResultCode(), shadowOf(gave).getResultIntent());
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // The admin is made active before RESULT_OK arrives, so the result handler finds an active
        // admin when it toasts success and finishes.
        setAdminActive();
        shadow.receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.successful_manage), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void huaweiQWithServiceOnBroadcastsAndServiceLocks() throws Exception {
        // HUAWEI on API 29 takes the accessibility path. With every requested permission granted
        // and the service enabled, MainActivity broadcasts LOCK_SERVICE_ACTION, and the running
        // service answers with the lock-screen global action once the looper idles.
        device("HUAWEI", 29);
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf((Application) app).grantPermissions(requested);
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The service is named by package and short class name, the form used for enabled
        // accessibility services.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.orange.onekeylockscreen/.MyAccessibilityService");
        launch();
        assertEquals("LOCK_SERVICE_ACTION", shadowOf((Application) app).getBroadcastIntents().get(0).getAction());
        ShadowLooper.idleMainLooper();
        assertEquals(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN,
                (int) shadowOf(service).getGlobalActionsPerformed().get(0));
    }

    @Test
    public void huaweiQWithServiceOffOpensSettingsAndGuideThatCloses() {
        device("HUAWEI", 29);
        // With the service off, MainActivity starts GuideActivity first and then the accessibility
        // settings screen, in that order.
        ShadowActivity shadow = launch();
        Intent guideIntent = shadow.getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), className(guideIntent));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadow.getNextStartedActivity().getAction());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        assertFalse(guide.isFinishing());
        // GuideActivity stays open until two seconds of looper time pass, then finishes itself.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void huaweiOreoToPieOpensNewLockActivity() {
        // On HUAWEI, API 27 falls in the Oreo-to-Pie range, where MainActivity hands off to
        // NewLockActivity and finishes.
        device("HUAWEI", 27);
        ShadowActivity shadow = launch();
        assertEquals(NewLockActivity.class.getName(), className(shadow.getNextStartedActivity()));
        assertTrue(main.isFinishing());
    }

    @Test
    public void usageAccessScreenShowsOnFirstLaunchOnly() {
        // Removing the flag makes this the first launch for the permissions screen.
        prefs.edit().remove("Has_ShowedPermissions").commit();
        ShadowActivity shadow = launch();
        Intent screen = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ClearPreActivity.class.getName(), className(screen));
        ClearPreActivity clearPre = Robolectric.buildActivity(ClearPreActivity.class, screen).setup().get();
        // Cancel finishes the screen and still stores the flag as 1, so the screen is not shown
        // again.
        clearPre.findViewById(R.id.btnCancel).performClick();
        assertTrue(clearPre.isFinishing());
        assertEquals(1, prefs.getInt("Has_ShowedPermissions", 0));
        // After the cancelled result, MainActivity moves on to the admin consent step.
        shadow.receiveResult(screen, Activity.RESULT_CANCELED, null);
        assertEquals(GaveActivity.class.getName(), className(shadow.getNextStartedActivityForResult().intent));

        // A second instance of the screen tests the other button, which opens usage-access
        // settings for a result.
        clearPre = Robolectric.buildActivity(ClearPreActivity.class, screen).setup().get();
        clearPre.findViewById(R.id.btnSetPermission).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(clearPre).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        assertEquals(1193046, settings.requestCode);

        // A fresh launch skips the permissions screen because the flag was stored, and goes
        // straight to GaveActivity.
        assertEquals(GaveActivity.class.getName(), className(launch().getNextStartedActivityForResult().intent));
    }
}
