/*
 * Resets, by reflection, the static fields kept by the SDK, its job services and the switch model,
 * then detaches LockController. Classes and fields are named by strings so that non-public members
 * can be reached. A renamed field makes reset throw IllegalStateException instead of leaving state
 * behind.
 */
package com.orange.onekeylockscreen;

import com.dalnolin.pseudo.core.LockController;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Robolectric keeps one class loader for every test, so the app's process-wide statics would carry over
 * from one test to the next: each test clears them first, as a new process would have them.
 */
public final class TestState {
    public static void reset() {
        set("com.lorsatia.tbird.sdk.TweetyBirdState", "initialized", false);
        set("com.lorsatia.tbird.sdk.TweetyBirdState", "permissionChecker", null);
        set("com.lorsatia.tbird.sdk.TweetyBirdState", "consentObserver", null);
        ((List<?>) get("com.lorsatia.tbird.sdk.TweetyBirdState", "callbacks")).clear();
        set("com.lorsatia.tbird.sdk.collection.CollectionControllerBase", "engine", null);
        set("com.lorsatia.tbird.core.database.SqliteReportStore", "sSqliteReportStore", null);
        set("com.lorsatia.tbird.sdk.job.BaseJobService", "jobRunning", false);
        set("com.lorsatia.tbird.sdk.job.BaseJobService", "permissionCache", null);
        set("com.lorsatia.tbird.sdk.job.TweetyBirdCollectionJobService", "lastRunTime", 0L);
        set("com.dalnolin.pseudo.switchmodel.SwitchModel", "instance", null);
        LockController.getInstance().attach(null);
    }

    private static Field field(String className, String name) throws ReflectiveOperationException {
        // getDeclaredField finds fields declared on the named class only, not inherited ones, and
        // setAccessible lifts the access check for non-public fields.
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The field is static, so null stands for the instance; reflection errors are rethrown
     * unchecked, so reset needs no throws clause.
     */
    private static Object get(String className, String name) {
        try {
            return field(className, name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(String className, String name, Object value) {
        try {
            field(className, name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
