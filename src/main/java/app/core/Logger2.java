/*
 * Static logger. Every level method prefixes the text through timed and sends it to
 * android.util.Log under the "Download" tag. reset is the only method that changes startTime.
 */
package app.core;

import android.os.SystemClock;
import android.util.Log;

/**
 * The downloader's log. Each line carries the milliseconds since the last {@link #reset()}, so the
 * steps of one start or stop of the workers read as one timed run.
 */
public final class Logger2 {

    private static final String TAG = "Download";

    /**
     * Set when the class loads, so lines before the first reset count from then. uptimeMillis
     * stops during deep sleep, so sleep time is not counted.
     */
    private static long startTime = SystemClock.uptimeMillis();

    private Logger2() {
    }

    /**
     * Starts the timing of the following lines from now.
     */
    public static void reset() {
        startTime = SystemClock.uptimeMillis();
    }

    /**
     * Logs at the same level as logInfoText.
     */
    public static void log(String text) {
        Log.i(TAG, timed(text));
    }

    public static void logDebugText(String text) {
        Log.d(TAG, timed(text));
    }

    public static void logInfoText(String text) {
        Log.i(TAG, timed(text));
    }

    public static void logWarnText(String text) {
        Log.w(TAG, timed(text));
    }

    public static void logErrorText(String text) {
        Log.e(TAG, timed(text));
    }

    private static String timed(String text) {
        // Example: a reset at 1000 and a line at 1250 give "+250ms text".
        return "+" + (SystemClock.uptimeMillis() - startTime) + "ms " + text;
    }
}
