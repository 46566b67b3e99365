/*
 * Parses int, long and double from text, returning the caller's default for null, blank or
 * malformed input.
 */
package com.elravo.sdk.util;

import androidx.annotation.Nullable;

/**
 * Number parsing with a default for text that isn't a number.
 */
public final class NumberParser {

    private NumberParser() {
    }

    public static int parseInt(@Nullable String text, int defaultValue) {
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42; null makes trim throw, and the
            // catch turns that into the default, as it does for "4.2" or a value outside the int
            // range.
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static long parseLong(@Nullable String text, long defaultValue) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static double parseDouble(@Nullable String text, double defaultValue) {
        try {
            // Double parsing also accepts forms such as "1e3" and "NaN".
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
