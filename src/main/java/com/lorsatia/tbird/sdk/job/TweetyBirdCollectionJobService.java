/*
 * Schedules and runs the hourly collection job. scheduleJobs chooses between two job ids: a plain
 * periodic job, or a variant that requires charging when needsBatteryExemption is true. It cancels
 * the other id. onStartJob initialises the provider, and its callback checks shouldRunJob and the
 * engine config before starting a TweetyBirdLifecycle with this service. lastRunTime is shared by
 * all instances and throttles starts to one per five seconds. It is refreshed whenever the
 * reschedule flag is set and on each stop.
 */
package com.lorsatia.tbird.sdk.job;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.UserManager;

import com.lorsatia.tbird.core.TweetyBirdLifecycle;
import com.lorsatia.tbird.core.components.provider.ProviderHelper;
import com.lorsatia.tbird.core.components.provider.UriCallback;
import com.lorsatia.tbird.core.config.EngineConfig;
import com.lorsatia.tbird.core.support.CrashReporter;
import com.lorsatia.tbird.core.time.TimeConstants;
import com.lorsatia.tbird.sdk.collection.CollectionControllerBase;
import com.lorsatia.tbird.sdk.util.JobIds;

@TargetApi(21)
public class TweetyBirdCollectionJobService extends BaseJobService {
    /**
     * Set by setReschedule and onStopJob. shouldRunJob refuses any start within
     * staleThresholdMillis of this time.
     */
    private static long lastRunTime = 0L;

    @SuppressLint("MissingPermission")
    public static void scheduleJobs(Context context) {
        JobInfo info = null;
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            // Example: a non-exempt Samsung device on API 28 gets the charging job, and other
            // devices get the plain job. A job already pending under the chosen id is left as it
            // is rather than rebuilt.
            if (!needsBatteryExemption(context)) {
                int jobId = JOB_ID;
                if (!hasPendingJob(scheduler, jobId)) {
                    // Five-minute linear backoff and a one-hour period. The job survives reboot
                    // only when the boot permission is granted.
                    info = new JobInfo.Builder(jobId, new ComponentName(context, TweetyBirdCollectionJobService.class)).setBackoffCriteria((5 * TimeConstants.MINUTE_MILLIS), JobInfo.BACKOFF_POLICY_LINEAR).setPeriodic(TimeConstants.HOUR_MILLIS).setPersisted(hasBootPermission(context)).build();
                }
                // Cancelling the other id leaves at most one of the two variants scheduled.
                scheduler.cancel(CHARGING_JOB_ID);
            } else {
                int jobId = CHARGING_JOB_ID;
                if (!hasPendingJob(scheduler, jobId)) {
                    info = new JobInfo.Builder(jobId, new ComponentName(context, TweetyBirdCollectionJobService.class)).setBackoffCriteria((5 * TimeConstants.MINUTE_MILLIS), JobInfo.BACKOFF_POLICY_LINEAR).setPeriodic(TimeConstants.HOUR_MILLIS).setRequiresCharging(true).setPersisted(hasBootPermission(context)).build();
                }
                scheduler.cancel(JOB_ID);
            }
            if (info != null) {
                scheduler.schedule(info);
            }
        }
    }

    public static void cancelJobs(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancel(JOB_ID);
            scheduler.cancel(CHARGING_JOB_ID);
        }
    }

    private static final int CHARGING_JOB_ID = JobIds.COLLECTION_CHARGING_JOB_ID;
    private static final int JOB_ID = JobIds.COLLECTION_JOB_ID;

    /**
     * Refuses a start within five seconds of lastRunTime, while the user is still locked on API
     * 24+, or when the job id no longer fits the device's battery state. Example: JOB_ID on a
     * device that now needs exemption gives false. An id that is neither of the two passes the
     * last check.
     */
    public static boolean shouldRunJob(Context context, int jobId) {
        if (System.currentTimeMillis() - lastRunTime < staleThresholdMillis) {
            return false;
        }
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        if (Build.VERSION.SDK_INT >= 24 && !userManager.isUserUnlocked()) {
            return false;
        }
        return (jobId != JOB_ID || !needsBatteryExemption(context)) &&
                (jobId != CHARGING_JOB_ID || needsBatteryExemption(context));
    }

    @Override
    protected final String getTag() {
        return "TBCollectionJobService";
    }

    @Override
    protected final void setReschedule(boolean reschedule) {
        // Because lastRunTime is updated here, both a run start and any setEnabled call restart
        // the five-second throttle.
        lastRunTime = System.currentTimeMillis();
        this.reschedule = reschedule;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        if (params != null) {
            params.getJobId();
        }

        // Only one run at a time is allowed across the services sharing jobRunning, so a second
        // start reports no work and leaves the running job's parameters alone.
        if (jobRunning) {
            return false;
        }

        // Stored before initProvider, because the callback and setEnabled both read these
        // parameters.
        jobParameters = params;

        // initProvider's boolean becomes both jobRunning and onStartJob's answer to the scheduler.
        jobRunning = ProviderHelper.initProvider(this, new Handler(getMainLooper()), new UriCallback() {
            @Override
            public final void onUriChanged(Uri uri) {
                EngineConfig engine = CollectionControllerBase.getEngine(getApplicationContext());
                if (shouldRunJob(getApplicationContext(), jobParameters.getJobId())) {
                    if (engine == null) {
                        CrashReporter.recordException(new Throwable("Configuration is null while starting TweetyBirdService"), null);
                        // Finishes with a retry, which also clears jobRunning.
                        setEnabled(false);
                        return;
                    }
                    taskRunner = new TweetyBirdLifecycle(engine);
                    // Clearing reschedule makes a system stop during the run ask for a retry. It
                    // also stamps lastRunTime.
                    setReschedule(false);
                    startTimeMillis = System.currentTimeMillis();
                    taskRunner.start(TweetyBirdCollectionJobService.this);
                } else {
                    // A skipped run finishes without a retry and frees jobRunning for the next
                    // start.
                    jobRunning = false;
                    jobFinished(jobParameters, false);
                }
            }
        });
        return jobRunning;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Stamped before the base stop, so the throttle counts from the moment of the stop.
        lastRunTime = System.currentTimeMillis();
        return super.onStopJob(params);
    }
}
