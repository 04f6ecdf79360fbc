package com.lorsatia.tbird.core.collector.config;

public final class CollectorConfig {
    public static final int databaseVersion = 7030;
    /**
     * Databases below this version are rebuilt by CleanSlateUpgrade.
     */
    public static final int CLEAN_SLATE_VERSION = 6000;
}
