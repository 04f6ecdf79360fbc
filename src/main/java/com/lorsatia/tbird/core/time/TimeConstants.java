package com.lorsatia.tbird.core.time;

import java.util.concurrent.TimeUnit;

public final class TimeConstants {

    public static final long SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1L);
    public static final long MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1L);
    public static final long HOUR_MILLIS = TimeUnit.HOURS.toMillis(1L);
    public static final long DAY_MILLIS = TimeUnit.DAYS.toMillis(1L);
    /**
     * Seven days is 604,800,000 ms.
     */
    public static final long WEEK_MILLIS = TimeUnit.DAYS.toMillis(7L);
    /**
     * Unlike the other constants, this is in seconds (60), not milliseconds.
     */
    public static final long MINUTE_SECONDS = TimeUnit.MINUTES.toSeconds(1L);
}
