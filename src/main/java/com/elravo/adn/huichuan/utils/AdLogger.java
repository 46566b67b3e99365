/*
 * Gates android.util.Log behind one static switch. Each method forwards its tag, message and
 * optional Throwable to the matching Log level only while enabled is true; otherwise it writes
 * nothing and returns 0. Callers therefore get either Log's own return value or 0. The switch
 * starts false, only setEnabled changes it, and it is one on or off state shared by the whole
 * process.
 */
package com.elravo.adn.huichuan.utils;

import android.util.Log;

/**
 * 多融日志工具类
 */
public final class AdLogger {
    /**
     * Read on every call, so changing it affects the very next log line.
     */
    private static boolean enabled = false;

    public static final String TAG = "MixedAdSDK";

    private static void setEnabled(boolean enabled) {
        AdLogger.enabled = enabled;
    }

    private static int debug(String tag, String msg) {
        if (enabled) {
            return Log.d(tag, msg);
        }
        return 0;
    }

    public static int error(String tag, String msg) {
        if (enabled) {
            return Log.e(tag, msg);
        }
        return 0;
    }

    private static int info(String tag, String msg) {
        if (enabled) {
            return Log.i(tag, msg);
        }
        return 0;
    }

    private static int verbose(String tag, String msg) {
        if (enabled) {
            return Log.v(tag, msg);
        }
        return 0;
    }

    private static int warn(String tag, String msg) {
        if (enabled) {
            return Log.w(tag, msg);
        }
        return 0;
    }

    /**
     * Logs under the fixed TAG rather than the caller's tag, which is folded into the text: tag
     * "Load" with msg "ok" gives "Load msg ok".
     */
    private static int infoWithPrefix(String tag, String msg) {
        if (enabled) {
            return Log.i(TAG, tag + " msg " + msg);
        }
        return 0;
    }

    private static int debug(String tag, String msg, Throwable tr) {
        if (enabled) {
            return Log.d(tag, msg, tr);
        }
        return 0;
    }

    private static int error(String tag, String msg, Throwable tr) {
        if (enabled) {
            return Log.e(tag, msg, tr);
        }
        return 0;
    }

    private static int info(String tag, String msg, Throwable tr) {
        if (enabled) {
            return Log.i(tag, msg, tr);
        }
        return 0;
    }

    private static int verbose(String tag, String msg, Throwable tr) {
        if (enabled) {
            return Log.v(tag, msg, tr);
        }
        return 0;
    }

    private static int warn(String tag, String msg, Throwable tr) {
        if (enabled) {
            return Log.w(tag, msg, tr);
        }
        return 0;
    }

}
