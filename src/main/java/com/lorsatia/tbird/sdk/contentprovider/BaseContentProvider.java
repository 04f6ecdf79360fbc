/*
 * Ensures at provider start-up that a local consent record exists, then passes the stored local
 * and remote consent to CollectionRouter. On first run it derives a record from older acceptance
 * flags in the key-value store and shared preferences, then persists it under data_consent_local.
 * A stored record whose MCC is -1 gets the current MCC once that value parses. Afterwards both
 * records are reloaded and shouldSyncConsent is read from the stored engine config before
 * dispatch. initIdentity also cancels pending jobs owned by classes under the SDK package prefix.
 */
package com.lorsatia.tbird.sdk.contentprovider;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.lorsatia.tbird.core.components.provider.AbstractDataProvider;
import com.lorsatia.tbird.core.config.EngineConfig;
import com.lorsatia.tbird.core.database.KeyValueStore;
import com.lorsatia.tbird.core.database.SqliteReportStore;
import com.lorsatia.tbird.core.support.DeviceFlags;
import com.lorsatia.tbird.sdk.collection.CollectionRouter;
import com.lorsatia.tbird.sdk.consent2.DataConsentState;

abstract class BaseContentProvider extends AbstractDataProvider {

    /**
     * Returns null when the key is absent, so callers can tell a record that was never stored from
     * a default record.
     */
    private static DataConsentState loadConsent(SqliteReportStore kvStore, String key) {
        String consentData = kvStore.getString(key, null);
        return consentData != null ? new DataConsentState(consentData) : null;
    }

    @SuppressLint("NewApi")
    @Override
    public final void initIdentity(Context context, KeyValueStore keyValueStore, String str) {
        super.initIdentity(context, keyValueStore, str);

        // Runs after the parent has initialised identity. It cancels every pending job whose
        // service class starts with the SDK prefix and leaves jobs of other packages alone.
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            for (JobInfo pendingJob : scheduler.getAllPendingJobs()) {
                if (pendingJob.getService().getClassName().startsWith("com.lorsatia.tbird")) {
                    pendingJob.getService().getClassName();
                    scheduler.cancel(pendingJob.getId());
                }
            }
        }
    }

    @Override
    public final void onInitialise() {
        SqliteReportStore kvStore = SqliteReportStore.getInstance();

        DataConsentState localConsent = loadConsent(kvStore, "data_consent_local");
        Context context = getContext();
        KeyValueStore kvStore2 = SqliteReportStore.getInstance();
        if (localConsent == null) {
            // Derive the initial consent from legacy terms-of-use flags
            String termsAccepted = kvStore2.getString("terms_of_use_accepted", null);
            // Any one of three older flags counts as prior acceptance: a non-empty terms value
            // other than "0", the astro_tos_accepted boolean, or eula.accepted equal to 2 in the
            // firststart preferences.
            boolean legacyConsent =
                    (termsAccepted != null && !termsAccepted.isEmpty() && !"0".equals(termsAccepted)) ||
                            kvStore2.getBoolean("astro_tos_accepted") ||
                            context.getSharedPreferences("firststart", Context.MODE_PRIVATE)
                                    .getInt("eula.accepted",
                                            -1) ==
                                    2;

            String termsVersion = kvStore2.getString("terms_of_use_accepted", null);
            boolean termsVersionMatches = termsVersion != null && termsVersion.startsWith("5.9.5");
            boolean reporterEnabled = kvStore2.getInt("reporter_enabled", 0) != 0;

            // App consent counts as given when the stored terms value starts with 5.9.5 or
            // reporter_enabled is non-zero.
            boolean appConsent = termsVersionMatches || reporterEnabled;

            DataConsentState mappedState = new DataConsentState();
            if (legacyConsent) {
                mappedState.explicitConsent = false;
                mappedState.appConsent = (appConsent ? DataConsentState.ConsentStatus.GRANTED : DataConsentState.ConsentStatus.REVOKED).ordinal();
            } else {
                mappedState.explicitConsent = true;
            }
            // An unreadable MCC stores -1, which the branch below retries on the next start-up.
            mappedState.setConsentMcc(DeviceFlags.getMcc(context));
            // Persist the derived consent state
            kvStore2.putPersistentValue("data_consent_local", mappedState.toStorageString());


            mappedState.toStorageString();
            mappedState.toString();
        } else if (localConsent.consentMcc == -1) {
            String mccString = DeviceFlags.getMcc(context);
            int mccInt;
            try {
                mccInt = Integer.parseInt(mccString);
            } catch (NumberFormatException e) {
                mccInt = -1;
            }

            if (mccInt != -1) {
                localConsent.consentMcc = mccInt;


                kvStore2.putPersistentValue("data_consent_local", localConsent.toStorageString());
            }
            localConsent.toStorageString();
            localConsent.toString();
        }

        // Both keys are read fresh after the writes above. Either record may be null if nothing
        // was stored under its key.
        DataConsentState consentState = loadConsent(kvStore, "data_consent_local");
        DataConsentState syncedConsentState = loadConsent(kvStore, "data_consent_remote");

        // shouldSyncConsent comes from the engine_config string stored in the same key-value
        // store.
        boolean syncConsent = new EngineConfig(getContext(), kvStore.getString("engine_config", null)).shouldSyncConsent;
        CollectionRouter.dispatch(getContext(), syncConsent, consentState, syncedConsentState);
    }
}
