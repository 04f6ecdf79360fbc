/*
 * Date arithmetic, truncation and formatting helpers. Truncation to hour, day, week or month goes
 * through adjustTo, which changes a Calendar in the default zone through private helpers chosen by
 * level. daysBetween and the millisecond truncations work on raw epoch millis instead. Parsing and
 * formatting share SimpleDateFormat instances cached per pattern and thread, all set to UTC.
 * startOfNearestDay combines daysBetween, fartherFrom and adjustTo to choose a day start.
 */
package com.lorsatia.tbird.core.support;

import androidx.annotation.VisibleForTesting;

import com.lorsatia.tbird.core.time.TimeConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {
    /**
     * Keyed by the pattern concatenated with the thread id, so each thread that formats gets its
     * own instance.
     */
    private static Hashtable<String, DateFormat> formatCache;

    /**
     * Counts the days forward from firstDayOfWeek to day i, wrapped into 0..6; e.g. i = 1 (Sunday)
     * with first day 2 (Monday) gives -1 + 7 = 6.
     */
    private static int dayOfWeekDelta(int i, int firstDayOfWeek) {
        int delta = i - firstDayOfWeek;
        return delta < 0 ? delta + 7 : delta;
    }

    /**
     * Adds each instant's zone offset, divides into whole day indices and returns the absolute
     * difference plus one. Two instants on the same local day give 1, and consecutive local days
     * give 2.
     */
    public static int daysBetween(Date a, Date b, TimeZone tz) {
        int aIndex = (int) ((((long) tz.getOffset(a.getTime())) + a.getTime()) / TimeConstants.DAY_MILLIS);
        return Math.abs(((int) ((((long) tz.getOffset(b.getTime())) + b.getTime()) / TimeConstants.DAY_MILLIS)) - aIndex) + 1;
    }

    /**
     * Subtracts the remainder modulo DAY_MILLIS with no zone offset, so the day boundary is UTC;
     * for negative input Java's remainder is negative, so the result moves toward zero.
     */
    public static long truncateToDayMillis(long value) {
        return value - (value % TimeConstants.DAY_MILLIS);
    }

    /**
     * Uses the calling thread's cached UTC formatter; unparseable text yields null rather than an
     * exception.
     */
    public static Date parseDate(String value) {
        try {
            return getFormat("").parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date startOfHour(Date date) {
        return adjustTo(date, 1);
    }

    // level: 1 = hour, 2 = day, 3 = week, 4 = month
    @VisibleForTesting
    private static Date adjustTo(Date date, int level) {
        // The Calendar uses the default zone, so these truncations are to local boundaries, unlike
        // truncateToDay. Any other level returns the same instant as a new Date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        switch (level) {
            case 1:
                clearMinutesAndBelow(calendar);
                break;
            case 2:
                zeroTimeOfDay(calendar);
                break;
            case 3:
                startOfWeek(calendar);
                break;
            case 4:
                startOfMonth(calendar);
                break;
        }
        return calendar.getTime();
    }

    /**
     * Uses daysBetween's inclusive count. On the same local day (1) it returns the start of
     * originalDate's day. On adjacent days (2) it truncates whichever instant is farther from the
     * start of the target's day: original 22:00 on day D and target 03:00 on D+1 are 2h and 3h
     * from midnight of D+1, so the target wins and D+1 is returned. Any larger gap gives the start
     * of the day after originalDate.
     */
    public static Date startOfNearestDay(Date originalDate, Date rawTargetDate) {
        int daysDiff = daysBetween(originalDate, rawTargetDate, TimeZone.getDefault());
        if (daysDiff == 1) {
            return adjustTo(originalDate, 2);
        }
        if (daysDiff == 2) {
            return adjustTo(fartherFrom(originalDate, rawTargetDate, adjustTo(rawTargetDate, 2)), 2);
        }
        return adjustTo(new Date(originalDate.getTime() + TimeConstants.DAY_MILLIS), 2);
    }

    // Returns b only when it is strictly farther from target than a
    public static Date fartherFrom(Date a, Date b, Date target) {
        return Math.abs(b.getTime() - target.getTime()) > Math.abs(a.getTime() - target.getTime()) ? b : a;
    }

    /**
     * Calendar fields: 5 is DAY_OF_MONTH, 11 HOUR_OF_DAY, 12 MINUTE, 13 SECOND and 14 MILLISECOND,
     * so this gives local midnight on the first of the month.
     */
    private static void startOfMonth(Calendar calendar) {
        calendar.set(5, 1);
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
    }

    /**
     * The default zone's offset at that instant is divided by HOUR_MILLIS with integer division,
     * so any fractional hour is dropped.
     */
    public static int offsetHours(long millis) {
        return (int) (TimeZone.getDefault().getOffset(millis) / TimeConstants.HOUR_MILLIS);
    }

    static {
        formatCache = new Hashtable<>();
    }

    // Formats are cached per thread, since SimpleDateFormat is not thread-safe
    private static DateFormat getFormat(String format) {
        String key = format.concat(Long.toString(Thread.currentThread().getId()));
        DateFormat value = formatCache.get(key);
        if (value != null) {
            return value;
        }
        // Locale.ENGLISH and UTC make parsing and formatting independent of device settings.
        SimpleDateFormat formatDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        formatDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        formatCache.put(key, formatDateFormat);
        return formatDateFormat;
    }

    public static Date startOfDay(Date input) {
        return adjustTo(input, 2);
    }

    /**
     * Gives the most recent Monday (DAY_OF_WEEK 7 set to 2) on or before the date. If Monday comes
     * after the current day in the locale's week order, it first steps back seven days. For
     * example, in a Sunday-first locale a Sunday gives day 0 and delta 1, so it goes back a week
     * and then lands on the previous Monday.
     */
    private static void startOfWeek(Calendar calendar) {
        int firstDayOfWeek = calendar.getFirstDayOfWeek();
        int day = dayOfWeekDelta(calendar.get(7), firstDayOfWeek);
        int delta = dayOfWeekDelta(2, firstDayOfWeek);
        if (delta > day) {
            calendar.add(5, -7);
        }
        calendar.set(7, 2);
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
    }

    /**
     * Same UTC-day truncation as truncateToDayMillis, wrapped in a new Date; unlike startOfDay it
     * ignores the local zone.
     */
    public static Date truncateToDay(Date value) {
        return new Date(value.getTime() - (value.getTime() % TimeConstants.DAY_MILLIS));
    }

    private static void zeroTimeOfDay(Calendar calendar) {
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
    }

    /**
     * Null in, null out; otherwise it formats in UTC with the thread's cached formatter.
     */
    public static String formatDate(Date date) {
        if (date != null) {
            return getFormat("").format(date);
        }
        return null;
    }

    /**
     * Leaves the hour field untouched, giving the start of the current local hour.
     */
    private static void clearMinutesAndBelow(Calendar calendar) {
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
    }
}
