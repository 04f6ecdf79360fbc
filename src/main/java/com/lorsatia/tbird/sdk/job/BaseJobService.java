/*
 * Shared base for the SDK's job services. It holds the current job's parameters, the running task
 * and a reschedule flag, and turns both completion through setEnabled and system stops through
 * onStopJob into the scheduler's retry answer. jobRunning is static, so every subclass in the
 * process sees one flag. The static helpers check for a pending job id, check whether the boot
 * permission is granted (used for persisted jobs), and check whether a Samsung device on API 28+
 * is still under battery optimisation.
 */
package com.lorsatia.tbird.sdk.job;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

import com.lorsatia.tbird.core.ContextOwner;
import com.lorsatia.tbird.core.ServiceLifecycle;
import com.lorsatia.tbird.core.support.PermissionChecker;
import com.lorsatia.tbird.core.time.TimeConstants;

@TargetApi(21)
public abstract class BaseJobService extends JobService implements ContextOwner {
    /**
     * Five seconds. Subclasses use it as the minimum gap between runs.
     */
    protected static final long staleThresholdMillis = TimeConstants.SECOND_MILLIS * 5L;
    protected static boolean jobRunning = false;
    /**
     * Built once from the package's permission info and reused afterwards. If the package lookup
     * fails it stays null and is retried on the next call.
     */
    private static PermissionChecker permissionCache;
    protected ServiceLifecycle taskRunner;
    protected long startTimeMillis;
    protected JobParameters jobParameters;
    /**
     * When true, onStopJob tells the scheduler not to retry. Setting it to false at run start
     * makes a mid-run stop request a retry.
     */
    protected boolean reschedule;

    protected static boolean hasPendingJob(JobScheduler scheduler, int jobId) {
        for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == jobId) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when permissionState reports 1 for RECEIVE_BOOT_COMPLETED. False when the checker
     * could not be built.
     */
    protected static boolean hasBootPermission(Context context) {
        boolean permitted = false;
        PermissionChecker checker = getPermissionChecker(context);
        if (checker != null) {
            permitted = checker.permissionState(context, "android.permission.RECEIVE_BOOT_COMPLETED") == 1;
        }
        return permitted;
    }

    /**
     * True only for a Samsung brand or manufacturer on API 28+ when the app is not exempt from
     * battery optimisation or PowerManager is unavailable. Every other device gives false.
     */
    protected static boolean needsBatteryExemption(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isSamsungOnPie = Build.VERSION.SDK_INT >= 28
                && (Build.BRAND.equalsIgnoreCase("samsung") || Build.MANUFACTURER.equalsIgnoreCase("samsung"));
        if (isSamsungOnPie) {
            String packageName = context.getPackageName();
            return powerManager == null || !powerManager.isIgnoringBatteryOptimizations(packageName);
        }
        return false;
    }

    private static PermissionChecker getPermissionChecker(Context context) {
        if (permissionCache == null) {
            try {
                String packageName = context.getPackageName();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                permissionCache = new PermissionChecker(packageInfo, packageName, null);
            } catch (PackageManager.NameNotFoundException e) {
                e.getMessage();
            }
        }
        return permissionCache;
    }

    @Override
    public final void setEnabled(boolean isEnabled) {
        getTag();
        Thread.currentThread().getName();

        setReschedule(true);
        if (taskRunner != null) {
            taskRunner = null;
        }
        jobFinished(jobParameters, !isEnabled);
        jobRunning = false;

        getTag();
        System.currentTimeMillis();
    }

    protected abstract String getTag();

    protected abstract void setReschedule(boolean reschedule);

    @Override
    public final Context getContext() {
        return getApplicationContext();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        System.currentTimeMillis();

        getTag();
        if (taskRunner != null) {
            taskRunner.stop();
            taskRunner = null;
        }

        getTag();
        System.currentTimeMillis();
        System.currentTimeMillis();

        jobRunning = false;
        // Asks for a retry only when the job was stopped mid-run, which is when reschedule was
        // false. The flag is then reset to true.
        boolean shouldReschedule = !reschedule;
        setReschedule(true);
        return shouldReschedule;
    }
}
