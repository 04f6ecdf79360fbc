/*
 * Uploads the local consent record when it has changed and explicit consent is set, and on success
 * records it as data_consent_remote. scheduleConsentSync adds or cancels a job that needs network
 * access. onStartJob initialises the provider and then reads the guid, the local consent and the
 * engine config through ProviderHelper. It then builds the request with ConsentSyncClient and runs
 * it in a ConsentSyncController. The API callback stores the outcome in syncState, and
 * onSyncFinished turns that into setEnabled. onStopJob cancels the task and aborts any request
 * still in flight.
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
import android.os.Handler;

import com.lorsatia.tbird.core.components.api.ApiCallback;
import com.lorsatia.tbird.core.components.api.HttpRequest;
import com.lorsatia.tbird.core.components.api.TimeoutScheduler;
import com.lorsatia.tbird.core.components.provider.ProviderHelper;
import com.lorsatia.tbird.core.components.provider.UriCallback;
import com.lorsatia.tbird.core.config.EngineConfig;
import com.lorsatia.tbird.core.support.CrashReporter;
import com.lorsatia.tbird.core.time.TimeConstants;
import com.lorsatia.tbird.sdk.collection.CollectionControllerBase;
import com.lorsatia.tbird.sdk.collection.ConsentSyncClient;
import com.lorsatia.tbird.sdk.consent.ConsentSyncController;
import com.lorsatia.tbird.sdk.consent.ConsentSyncController.ConsentMode;
import com.lorsatia.tbird.sdk.consent.ConsentSyncController.SyncCallback;
import com.lorsatia.tbird.sdk.consent2.DataConsentState;
import com.lorsatia.tbird.sdk.util.ConsentMccFormatter;
import com.lorsatia.tbird.sdk.util.JobIds;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static com.lorsatia.tbird.sdk.consent.ConsentSyncController.ConsentMode.*;

@TargetApi(21)
public class TweetyBirdConsentSyncJobService extends BaseJobService implements SyncCallback {

    private static final int JOB_ID = JobIds.CONSENT_SYNC_JOB_ID;
    private static final long BACKOFF_MILLIS = TimeConstants.MINUTE_MILLIS * 5L;
    ConsentSyncController syncTask;
    /**
     * Holds a ConsentMode value that the API callback writes and onSyncFinished reads.
     */
    int syncState;

    @SuppressLint("MissingPermission")
    public static void scheduleConsentSync(Context context, DataConsentState currentConsent, DataConsentState syncedConsent) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }

        // A sync is needed only when a local record exists, has explicit consent and differs from
        // the synced copy in any field. A null synced copy counts as different. Example: local
        // "1:2:2:310" against remote "1:2:2:0" schedules a sync. Otherwise any pending sync is
        // cancelled.
        boolean canSync = currentConsent != null && currentConsent.explicitConsent && !currentConsent.equals(syncedConsent);

        if (canSync) {
            // A non-periodic job that needs any network, with a five-minute linear backoff.
            // Scheduling with the same id replaces a pending job that uses it.
            scheduler.schedule(new JobInfo.Builder(JOB_ID,
                    new ComponentName(context, TweetyBirdConsentSyncJobService.class))
                    .setBackoffCriteria(BACKOFF_MILLIS, JobInfo.BACKOFF_POLICY_LINEAR)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(hasBootPermission(context))
                    .build());
        } else {
            scheduler.cancel(JOB_ID);
        }
    }

    @Override
    public final void onSyncFinished() {
        // STOPPED and PENDING finish with a retry, and STARTED (success) finishes without one. Any
        // other value leaves the job unfinished.
        switch (syncState) {
            case STOPPED:
            case PENDING:
                setEnabled(false);
                break;
            case STARTED:
                setEnabled(true);
            default:
        }
    }

    @Override
    protected final String getTag() {
        return "TBConsentSyncJobService";
    }

    @Override
    protected final void setReschedule(boolean reschedule) {
        // Unlike the collection service, this does not touch lastRunTime.
        this.reschedule = reschedule;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        final Context appContext = getApplicationContext();
        jobParameters = params;
        if (params != null) {
            params.toString();
        }

        startTimeMillis = System.currentTimeMillis();
        // initProvider's result is kept in reschedule and returned as onStartJob's answer.
        reschedule = ProviderHelper.initProvider(this, new Handler(getMainLooper()), new UriCallback() {
            @Override
            public final void onUriChanged(Uri uri) {
                uri.toString();
                final TweetyBirdConsentSyncJobService service = TweetyBirdConsentSyncJobService.this;
                final Context context = appContext;
                String guid = ProviderHelper.getPersistentContextPath(context, "guid");
                String dataConsentLocal = ProviderHelper.getPersistentContextPath(context, "data_consent_local");
                EngineConfig config = CollectionControllerBase.getEngine(context);
                // A missing config is recorded and then falls through to setEnabled(false), which
                // finishes with a retry.
                if (config == null) {
                    CrashReporter.recordException(new Throwable("Configuration is null while syncing consent"), null);
                } else if (dataConsentLocal != null && guid != null && config.shouldSyncConsent && service.syncTask == null) {
                    final DataConsentState consentState = new DataConsentState(dataConsentLocal);
                    ConsentSyncClient client = new ConsentSyncClient(service, guid);

                    ApiCallback callback = new ApiCallback() {
                        @Override
                        public final boolean onResponse(int code, byte[] data) {
                            Arrays.toString(data);
                            // Only HTTP 200 counts as success. Any other code leaves the remote
                            // record unchanged and sets STOPPED, which onSyncFinished turns into a
                            // retry.
                            final boolean success = code == HttpURLConnection.HTTP_OK;

                            int state;
                            if (!success) {
                                state = ConsentMode.STOPPED;
                            } else {
                                // Storing the uploaded record as the remote copy makes
                                // scheduleConsentSync find the two equal next time, so it cancels
                                // instead of scheduling.
                                ProviderHelper.putPersistentContextPath(context,
                                        "data_consent_remote",
                                        consentState.toStorageString(),
                                        null);
                                state = ConsentMode.STARTED;
                            }
                            service.syncState = state;
                            return success;

                        }

                        @Override
                        public final void onFailure(int code, byte[] data) {
                            Arrays.toString(data);
                            // A transport failure is treated like a rejected response: STOPPED,
                            // and so a retry.
                            service.syncState = ConsentMode.STOPPED;
                        }
                    };

                    // The MCC goes through ConsentMccFormatter before it is placed in the payload.
                    String payload = client.buildPayload(consentState,
                            ConsentMccFormatter.format(consentState.consentMcc));
                    ConsentSyncController syncTask = new ConsentSyncController(
                            client.postApi.buildRequest("2018-05-01",
                                    "consent_status", client.buildHeaders(), payload, callback),
                            service
                    );

                    syncTask.syncTask.execute();
                    service.syncTask = syncTask;
                    return;
                }
                service.setEnabled(false);
            }
        });
        return reschedule;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Marks the task cancelled, posts an abort for its request and waits up to one second for
        // it to end. Any exception from that wait, such as a timeout, is ignored before syncTask
        // is cleared.
        if (syncTask != null) {
            TimeUnit seconds = TimeUnit.SECONDS;
            syncTask.syncTask.cancelled = true;
            HttpRequest httpRequest = syncTask.syncTask.apiRequest;
            TimeoutScheduler.getInstance().postAbort(httpRequest);
            try {
                syncTask.syncTask.get(1L, seconds);
            } catch (Exception ignored) {

            }
            syncTask = null;
        }
        return super.onStopJob(params);
    }
}
