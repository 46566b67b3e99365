/*
 * Converts density-independent sizes to pixels using the screen density.
 */
package com.elravo.sdk.util;

import android.content.Context;

import androidx.annotation.NonNull;

public final class DimensionUtils {

    private DimensionUtils() {
    }

    /**
     * Rounds to the nearest pixel; negative values, such as the -1 of an unset size, stay as they
     * are.
     */
    public static int dip2px(@NonNull Context context, int dp) {
        if (dp < 0) {
            return dp;
        }
        // Adding 0.5 before the cast rounds to the nearest pixel; with density 2.75, 10 dp gives
        // 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
