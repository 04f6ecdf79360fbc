/*
 * Wraps a consent HTTP request in a background task that notifies the sync job service when done,
 * and defines the consent mode numbers.
 */
package com.lorsatia.tbird.sdk.consent;

import android.os.AsyncTask;

import com.lorsatia.tbird.core.components.api.HttpRequest;
import com.lorsatia.tbird.sdk.job.TweetyBirdConsentSyncJobService;

public final class ConsentSyncController {
    public ConsentSyncTask syncTask;

    public static final class ConsentMode {
        /**
         * These are the same numbers TweetyBird writes to appConsent for start (2) and stop (1).
         */
        public static final int STARTED = 2;
        public static final int STOPPED = 1;
        public static final int PENDING = 3;
        private static final int[] VALUES = {STOPPED, STARTED, PENDING};

        /**
         * Returns a copy, so callers cannot alter the shared array.
         */
        public static int[] values() {
            return VALUES.clone();
        }

        protected ConsentMode() {
        }
    }

    public static final class ConsentSyncTask extends AsyncTask<Void, Void, Void> {
        public boolean cancelled;
        public HttpRequest apiRequest;
        private SyncCallback listener;

        ConsentSyncTask(HttpRequest apiRequest, TweetyBirdConsentSyncJobService callback) {
            this.apiRequest = apiRequest;
            this.listener = callback;
        }

        /**
         * cancelled is checked before sending and again before notifying. Setting it while execute
         * runs does not stop the request, but it does suppress onSyncFinished.
         */
        @Override
        protected final Void doInBackground(Void... voidArr) {
            if (!this.cancelled) {
                this.apiRequest.execute();
            }
            if (!this.cancelled && this.listener != null) {
                this.listener.onSyncFinished();
            }
            return null;
        }
    }

    public interface SyncCallback {
        void onSyncFinished();
    }

    /**
     * Only creates the task; the caller must execute syncTask to send the request.
     */
    public ConsentSyncController(HttpRequest httpRequest, TweetyBirdConsentSyncJobService service) {
        this.syncTask = new ConsentSyncTask(httpRequest, service);
    }
}
