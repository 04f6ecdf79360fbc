/*
 * String helpers: locale-fixed formatting, null-tolerant joining and equality, an emptiness check,
 * and stripping by a regex compiled on first use.
 */
package com.lorsatia.tbird.core.support;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class StringUtils {
    private static Pattern stripPattern;

    public static String format(String format, Object... args) {
        // Locale.US keeps digits and separators the same whatever the device locale.
        return String.format(Locale.US, format, args);
    }

    /**
     * A null list returns null; otherwise each element's toString is joined with the separator.
     */
    public static String join(List list, String separator) {
        if (list == null) {
            return null;
        }
        return TextUtils.join(separator, list);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /**
     * Two nulls count as equal, while null against non-null does not.
     */
    public static boolean equalsNullSafe(String str, String other) {
        if (str == null) {
            return other == null;
        }
        return str.equals(other);
    }

    /**
     * Null or empty input is returned unchanged; the pattern is compiled on the first non-empty
     * call and reused afterwards.
     */
    public static String stripMatches(String s) {
        if (isNotEmpty(s)) {
            if (stripPattern == null) {
                stripPattern = Pattern.compile("");
            }
            return stripPattern.matcher(s).replaceAll("");
        }
        return s;
    }
}
