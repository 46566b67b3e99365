/*
 * Folds several strings into one 64-bit value, multiplying by 31 per character in a long that
 * wraps on overflow.
 */
package com.elravo.sdk.util;

import androidx.annotation.Nullable;

public final class HashUtil {

    private HashUtil() {
    }

    /**
     * A 64-bit polynomial hash over the parts in order; a null part counts as empty.
     */
    public static long hash(@Nullable String... parts) {
        long hash = 1125899906842597L;
        if (parts == null) {
            // A null array and a call with no parts both return the starting value.
            return hash;
        }
        for (String part : parts) {
            String s = part == null ? "" : part;
            for (int i = 0; i < s.length(); i++) {
                hash = 31 * hash + s.charAt(i);
            }
            // The separator after each part keeps splits apart: ("ab", "c") and ("a", "bc") hash
            // differently.
            hash = 31 * hash + '|';
        }
        return hash;
    }
}
