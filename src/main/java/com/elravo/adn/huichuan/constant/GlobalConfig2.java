/*
 * Static holder for an app-wide Context and a debug flag; getContext returns null until setContext
 * has been called.
 */
package com.elravo.adn.huichuan.constant;

import android.content.Context;

/**
 * The context and debug flag the client's download and file parts read.
 */
public final class GlobalConfig2 {

    public static boolean debug;

    private static Context context;

    private GlobalConfig2() {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        GlobalConfig2.context = context;
    }
}
