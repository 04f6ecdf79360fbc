package com.lorsatia.tbird.sdk.util;

public final class JobIds {
    public static final int COLLECTION_JOB_ID = 4711001;
    public static final int COLLECTION_CHARGING_JOB_ID = 4711002;
    public static final int CONSENT_SYNC_JOB_ID = 4711003;
}
