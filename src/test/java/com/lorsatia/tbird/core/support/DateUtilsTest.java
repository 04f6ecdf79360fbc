package com.lorsatia.tbird.core.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.TimeZone;

public class DateUtilsTest {
    @Test
    public void offsetHoursCountsHours() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
            assertEquals(2, DateUtils.offsetHours(System.currentTimeMillis()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
