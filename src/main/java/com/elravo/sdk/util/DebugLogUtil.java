/*
 * Keeps a test-time log in memory: record filters lines by the current level, echoes them to
 * logcat and appends timestamped copies to a capped list. saveLogs dumps that list to a
 * timestamped file and opens it in OpenLogFileActivity. The level is a volatile static, so a
 * switch is seen by all threads, and the list is shared state guarded by its own monitor.
 */
package com.elravo.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elravo.api.OpenLogFileActivity;
import com.elravo.sdk.business.engine.AdEngineBase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Log switches for testing: logged lines go to logcat and are kept in memory, and saveLogs writes
 * them to a file and opens it.
 */
public final class DebugLogUtil {

    private static final int LOG_OFF = 0;
    private static final int LOG_CORE = 1;
    private static final int LOG_ALL = 2;
    // the oldest lines are dropped past this count
    private static final int MAX_LINES = 2000;

    /**
     * Starts off, so nothing is logged or kept until one of the enable methods runs.
     */
    private static volatile int level = LOG_OFF;
    private static final List<String> LINES = new ArrayList<>();

    private DebugLogUtil() {
    }

    public static void enableAllLog() {
        level = LOG_ALL;
    }

    public static void enableCoreLog() {
        level = LOG_CORE;
    }

    static void record(boolean core, String tag, String message) {
        // Core lines pass at both levels; non-core lines pass only at LOG_ALL.
        if (level == LOG_OFF || (level == LOG_CORE && !core)) {
            return;
        }
        Log.i(tag, message);
        // A new formatter per call, because SimpleDateFormat instances are not thread-safe and
        // record can run on many threads.
        String line = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + tag + ": " + message;
        synchronized (LINES) {
            // At 2000 lines the oldest is removed before adding, so the list never exceeds
            // MAX_LINES.
            if (LINES.size() >= MAX_LINES) {
                LINES.remove(0);
            }
            LINES.add(line);
        }
    }

    /**
     * Writes the kept lines to files/noah_ads/log and opens the file in OpenLogFileActivity; does
     * nothing before the SDK knows its context.
     */
    public static void saveLogs() {
        Context context = AdEngineBase.getApplicationContext();
        if (context == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // Lines are copied under the lock and written to disk outside it, so logging threads wait
        // only for the copy.
        synchronized (LINES) {
            for (String line : LINES) {
                text.append(line).append('\n');
            }
        }
        File dir = new File(context.getFilesDir(), "noah_ads" + File.separator + "log");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File file = new File(dir, "noah_log_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt");
        if (!FileUtils.writeFile(file, text.toString(), false)) {
            return;
        }
        Intent intent = new Intent(context, OpenLogFileActivity.class);
        intent.putExtra("log_filepath", file.getPath());
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
