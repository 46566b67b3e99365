/*
 * Single entry point that hands tasks to TaskScheduler.executeAsync; HttpClient runs every request
 * through it.
 */
package com.elravo.adn.huichuan.utils;

import com.elravo.sdk.util.TaskScheduler;

/**
 * Runs blocking work (requests, decoding) off the caller's thread.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    public static void execute(Runnable task) {
        TaskScheduler.executeAsync(task);
    }
}
