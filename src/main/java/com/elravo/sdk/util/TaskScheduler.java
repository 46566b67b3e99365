/*
 * Creates one Handler per queue number on first use and keeps it in a shared array, starting that
 * queue's background thread at the same time. post and postDelayed enqueue on the handler, execute
 * skips the queue when the caller is already on its thread, and cancel removes pending tasks from
 * every handler created so far. executeAsync bypasses the queues and uses a cached thread pool, so
 * those tasks have no order.
 */
package com.elravo.sdk.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Numbered task queues: 0 database, 1 load flow and timeouts, 2 the main thread, 4 stats. Every
 * queue but 2 is one background thread with a Looper, so its tasks run in order.
 */
public final class TaskScheduler {

    /**
     * Indexed by queue number, so only 0 to 4 are valid; any other number throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final Handler[] HANDLERS = new Handler[5];
    /**
     * Threads are made as needed and reused, so many blocking tasks can run at once with no order
     * between them.
     */
    private static final ExecutorService ASYNC = Executors.newCachedThreadPool();

    private TaskScheduler() {
    }

    /**
     * Synchronized so that two first callers of the same queue don't each start a thread.
     */
    @NonNull
    private static synchronized Handler handler(int type) {
        Handler handler = HANDLERS[type];
        if (handler == null) {
            if (type == 2) {
                handler = new Handler(Looper.getMainLooper());
            } else {
                HandlerThread thread = new HandlerThread("noah-task-" + type);
                // The thread must be started before getLooper, which waits until the thread has
                // prepared its Looper.
                thread.start();
                handler = new Handler(thread.getLooper());
            }
            HANDLERS[type] = handler;
        }
        return handler;
    }

    /**
     * Posts to queue 1.
     */
    public static void post(@NonNull Runnable task) {
        post(1, task);
    }

    public static void post(int type, @NonNull Runnable task) {
        handler(type).post(task);
    }

    public static void postDelayed(int type, @NonNull Runnable task, long delayMillis) {
        handler(type).postDelayed(task, delayMillis);
    }

    /**
     * Runs at once when already on the queue's thread, else posts.
     */
    public static void execute(int type, @NonNull Runnable task) {
        Handler handler = handler(type);
        if (Looper.myLooper() == handler.getLooper()) {
            // Running inline puts the task ahead of any task already posted to that queue, inside
            // the caller's own stack.
            task.run();
        } else {
            handler.post(task);
        }
    }

    /**
     * Runs on a pooled thread, for blocking work such as network requests.
     */
    public static void executeAsync(@NonNull Runnable task) {
        ASYNC.execute(task);
    }

    /**
     * Removes the task from every queue it may wait in.
     */
    public static synchronized void cancel(@NonNull Runnable task) {
        // Only handlers already created are searched; a task that is already running, or one given
        // to executeAsync, is not stopped.
        for (Handler handler : HANDLERS) {
            if (handler != null) {
                handler.removeCallbacks(task);
            }
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
