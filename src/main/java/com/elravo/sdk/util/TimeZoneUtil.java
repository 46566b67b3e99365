/*
 * Formats the default time zone's offset from UTC as GMT text.
 */
package com.elravo.sdk.util;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.TimeZone;

public final class TimeZoneUtil {

    private TimeZoneUtil() {
    }

    /**
     * The device's current offset, e.g. "GMT+08:00".
     */
    @NonNull
    public static String getGmtTimeZone() {
        // The offset is taken at the current moment, so daylight saving time is included.
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        // An offset of -210 minutes gives sign '-', then 210 / 60 = 3 and 210 % 60 = 30, so the
        // result is "GMT-03:30".
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }
}
