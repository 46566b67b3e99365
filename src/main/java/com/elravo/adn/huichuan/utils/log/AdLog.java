/*
 * Static wrappers over android.util.Log under one tag. The methods never read the debug flag, so a
 * line is written whenever they are called, and callers must do the checking.
 */
package com.elravo.adn.huichuan.utils.log;

import android.util.Log;

/**
 * The client's log; callers check {@link #debug} before building their lines.
 */
public final class AdLog {

    private static final String TAG = "HC";

    public static boolean debug;

    private AdLog() {
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Writes at verbose level, below debug.
     */
    public static void log(String msg) {
        Log.v(TAG, msg);
    }
}
