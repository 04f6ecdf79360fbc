/*
 * Picks the consent code that decides the status: intelligence consent for an explicit record, app
 * consent otherwise. state must not be null.
 */
package com.lorsatia.tbird.sdk.util;

import androidx.annotation.NonNull;

import com.lorsatia.tbird.sdk.consent2.DataConsentState;

public final class ConsentStatusResolver {
    @NonNull
    public static DataConsentState.ConsentStatus resolve(DataConsentState state) {
        return state.explicitConsent ? state.getIntelligenceStatus() : state.getAppStatus();
    }
}
