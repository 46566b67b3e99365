/*
 * Formats SDK log messages and passes each one to DebugLogUtil.record, with a tag and a flag that
 * marks core lines, so that class decides whether the line is printed.
 */
package com.elravo.sdk.util;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * The SDK's log; lines go out only while DebugLogUtil has logging on.
 */
public final class LogUtil {

    private static final String TAG = "Noah";

    private LogUtil() {
    }

    /**
     * The message is used as a format only when arguments are given.
     */
    public static void log(@Nullable String format, Object... args) {
        DebugLogUtil.record(false, TAG, format(format, args));
    }

    public static void debug(String tag, @Nullable String format, Object... args) {
        DebugLogUtil.record(false, tag, format(format, args));
    }

    /**
     * Core lines, logged also when only the core log is on.
     */
    public static void logI(@Nullable String message) {
        DebugLogUtil.record(true, TAG, String.valueOf(message));
    }

    private static String format(@Nullable String format, Object... args) {
        // Without arguments the text goes out untouched, so a message holding a lone % is not
        // parsed as a format; a null message becomes "null".
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            // Locale.US keeps digits and decimal points the same on every device.
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            // A format that doesn't match its arguments falls back to the raw format text, so a
            // log call does not throw.
            return format;
        }
    }
}
