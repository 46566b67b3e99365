/*
 * Static helpers built around one Handler on the main looper, made when the class loads. post
 * always defers the task, while runOnUiThread runs it inline when the caller is already on the
 * main thread. Screen sizes come from DeviceUtil and bitmaps from BitmapFactory, behind null
 * guards that return 0 or null.
 */
package com.elravo.adn.huichuan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.elravo.sdk.util.DeviceUtil;

/**
 * Main-thread posting, screen size and image decoding for the client's views.
 */
public final class ThreadUtils2 {

    /**
     * Bound to the main looper once, so callers on any thread reach the main thread through it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtils2() {
    }

    /**
     * Always queues the task on the main thread, also when called there.
     */
    public static void post(Runnable task) {
        MAIN.post(task);
    }

    /**
     * Runs the task at once on the main thread, else queues it there.
     */
    public static void runOnUiThread(Runnable task) {
        // Comparing loopers tells whether the caller is the main thread; running inline there
        // keeps the task in step with the caller's own code.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    /**
     * 0 without a context.
     */
    public static int getScreenWidth(Context context) {
        return context == null ? 0 : DeviceUtil.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return context == null ? 0 : DeviceUtil.getScreenHeight(context);
    }

    /**
     * Null for missing or undecodable bytes.
     */
    public static Bitmap decodeBitmap(byte[] data) {
        // Empty arrays are turned away before BitmapFactory. Decoding runs on the caller's thread,
        // so call this off the main thread for large images.
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
