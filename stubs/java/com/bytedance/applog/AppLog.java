// Stand-in for the AppLog analytics SDK: records the config and the events it is given and
// sends nothing; with logging enabled each recorded event is written to logcat.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    private static final String TAG = "AppLogStandIn";

    private static boolean enableLog;
    private static InitConfig config;
    private static final List<String> events = new ArrayList<>();

    public static synchronized void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static synchronized void init(Context context, InitConfig initConfig) {
        if (context == null || initConfig == null) {
            throw new IllegalArgumentException("context and config are required");
        }
        config = initConfig;
        if (enableLog) {
            Log.d(TAG, "init app " + initConfig.getAppId() + " channel " + initConfig.getChannel());
        }
    }

    // Records one event; kept in memory only.
    static synchronized void record(String event) {
        events.add(event);
        if (enableLog) {
            Log.d(TAG, "event " + event + (config == null ? " (before init)" : ""));
        }
    }
}
