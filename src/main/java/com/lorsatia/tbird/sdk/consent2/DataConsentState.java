/*
 * Holds one consent record and converts it to and from a colon-separated storage string. The
 * record has an explicit-consent flag, app and intelligence consent codes, and a mobile country
 * code. Codes 1 and 2 map to REVOKED and GRANTED, and any other code maps to UNKNOWN.
 * toStorageString always writes four fields. The string constructor accepts four fields, or three,
 * in which case consentMcc stays 0.
 */
package com.lorsatia.tbird.sdk.consent2;

import java.util.Locale;

public final class DataConsentState {
    /**
     * These defaults are an empty record: explicit consent on, both codes unknown (0) and MCC 0.
     * The no-argument constructor, null input and any field count other than three or four all
     * keep them.
     */
    public boolean explicitConsent = true;
    public int appConsent = 0;
    public int intelligenceConsent = 0;
    public int consentMcc = 0;

    public DataConsentState() {
    }

    /**
     * Example: "1:2:1:310" gives explicitConsent true, app GRANTED, intelligence REVOKED and MCC
     * 310. "0:2:1" gives the same two codes, MCC 0 and explicitConsent false.
     */
    public DataConsentState(String consentString) {
        if (consentString != null) {
            String[] consentArray = consentString.split(":");
            try {
                if (consentArray.length == 4) {
                    // Any number other than 1 reads as false, including 2.
                    explicitConsent = Integer.parseInt(consentArray[0]) == 1;
                    appConsent = Integer.parseInt(consentArray[1]);
                    intelligenceConsent = Integer.parseInt(consentArray[2]);
                    consentMcc = Integer.parseInt(consentArray[3]);
                } else if (consentArray.length == 3) {
                    explicitConsent = Integer.parseInt(consentArray[0]) == 1;
                    appConsent = Integer.parseInt(consentArray[1]);
                    intelligenceConsent = Integer.parseInt(consentArray[2]);
                }
            } catch (NumberFormatException e) {
                // Reset state in case parsing failed midway
                explicitConsent = true;
                appConsent = 0;
                intelligenceConsent = 0;
                consentMcc = 0;
            }
        }
    }

    /**
     * The constant order matches the stored codes (UNKNOWN=0, REVOKED=1, GRANTED=2).
     * BaseContentProvider stores ordinal() directly, so reordering the constants changes what gets
     * persisted.
     */
    public enum ConsentStatus {
        UNKNOWN, REVOKED, GRANTED;

        public final boolean isGranted() {
            return this == GRANTED;
        }
    }

    /**
     * A null or non-numeric string stores -1, for example "abc" gives -1. BaseContentProvider
     * treats -1 as an MCC still to be filled in.
     */
    public final void setConsentMcc(String mccString) {
        try {
            consentMcc = Integer.parseInt(mccString);
        } catch (Exception e) {
            consentMcc = -1;
        }
    }

    public final ConsentStatus getAppStatus() {
        switch (appConsent) {
            case 1:
                return ConsentStatus.REVOKED;
            case 2:
                return ConsentStatus.GRANTED;
            default:
                return ConsentStatus.UNKNOWN;
        }
    }

    public final ConsentStatus getIntelligenceStatus() {
        switch (intelligenceConsent) {
            case 1:
                return ConsentStatus.REVOKED;
            case 2:
                return ConsentStatus.GRANTED;
            default:
                return ConsentStatus.UNKNOWN;
        }
    }

    /**
     * Unlike the enum getters, out-of-range codes print as INVALID rather than UNKNOWN, so
     * toString exposes a bad stored code.
     */
    private static String describeState(int state) {
        switch (state) {
            case 0:
                return "UNKNOWN";
            case 1:
                return "REVOKED";
            case 2:
                return "GRANTED";
            default:
                return "INVALID";
        }
    }

    @Override
    public final String toString() {
        return "DataConsentState{" +
                "mExplicitConsent=" + explicitConsent +
                ", mAppConsent=" + describeState(appConsent) +
                ", mIntelligenceConsent=" + describeState(intelligenceConsent) +
                ", mConsentMcc=" + consentMcc + '}';
    }

    /**
     * Equality covers all four fields. A record that differs from the synced copy only in MCC
     * therefore still counts as changed when a consent sync is scheduled.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof DataConsentState) {
            DataConsentState other = (DataConsentState) obj;
            return other.explicitConsent == explicitConsent &&
                    other.appConsent == appConsent &&
                    other.intelligenceConsent == intelligenceConsent &&
                    other.consentMcc == consentMcc;
        } else {
            return false;
        }
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale is, so Integer.parseInt can read
     * the string back. Example: true, 2, 1, 310 becomes "1:2:1:310".
     */
    public final String toStorageString() {
        return String.format(Locale.US, "%d:%d:%d:%d",
                explicitConsent ? 1 : 0,
                appConsent,
                intelligenceConsent,
                consentMcc
        );
    }
}
