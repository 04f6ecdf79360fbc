/*
 * Turns consent changes into job scheduling: an optional consent sync, followed by collection jobs
 * that are started or cancelled depending on local consent.
 */
package com.lorsatia.tbird.sdk.collection;

import android.content.Context;

import com.lorsatia.tbird.sdk.consent2.DataConsentState;
import com.lorsatia.tbird.sdk.job.TweetyBirdCollectionJobService;
import com.lorsatia.tbird.sdk.job.TweetyBirdConsentSyncJobService;
import com.lorsatia.tbird.sdk.util.ConsentStatusResolver;

public abstract class CollectionRouter extends CollectionControllerBase {
    /**
     * When z is true, the sync job is scheduled with both states. Collection jobs are scheduled
     * only when the local state exists and resolves as granted; otherwise they are cancelled.
     */
    public static void dispatch(Context context, boolean z, DataConsentState dataConsentState, DataConsentState dataConsentState2) {
        if (isEnabled()) {
            if (z) {
                TweetyBirdConsentSyncJobService.scheduleConsentSync(context, dataConsentState, dataConsentState2);
            }
            if (dataConsentState == null || !ConsentStatusResolver.resolve(dataConsentState).isGranted()) {
                TweetyBirdCollectionJobService.cancelJobs(context);
            } else {
                TweetyBirdCollectionJobService.scheduleJobs(context);
            }
        }
    }
}
