package com.lorsatia.tbird.core.database;

/**
 * Upgrade steps, in ascending order of versionCode.
 */
public enum DatabaseVersion {
    V6000(6000),
    V6010(6010),
    V6030(6030),
    V6031(6031),
    V6082(6082),
    V7000(7000),
    V7010(7010),
    V7020(7020);

    public final int versionCode;

    DatabaseVersion(int versionCode) {
        this.versionCode = versionCode;
    }
}
