/*
 * Runs download work on a lazily created background thread pool and runs delayed or timed
 * callbacks on the Android main thread through one shared Handler; a single process-wide instance
 * serves all callers.
 */
package app.download.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Worker for Download and related events.
 */
public final class TaskExecutor {
    public volatile ExecutorService executor;
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created eagerly; getInstance returns this same object.
     */
    public static final TaskExecutor instance = new TaskExecutor();

    public static TaskExecutor getInstance() {
        return instance;
    }

    public static final class WorkerThreadFactory implements ThreadFactory {
        public final ThreadGroup group;
        public final AtomicInteger threadNumber = new AtomicInteger(1);

        public WorkerThreadFactory() {
            final SecurityManager securityManager = System.getSecurityManager();
            group = securityManager != null ? securityManager.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
        }

        @Override
        public final Thread newThread(final Runnable r) {
            // Threads are numbered from 1, as in "DownloadWorker#1"; a stack size of 0 leaves the
            // choice to the VM.
            return new Thread(group, r, "DownloadWorker#" + threadNumber.getAndIncrement(), 0);
        }

    }

    public final void execute(final Runnable command) {
        // The volatile field makes a pool built under the lock visible to other threads, and the
        // second check stops two racing callers from each creating a pool.
        if (executor == null) {
            synchronized (this) {
                if (executor == null) {
                    // SynchronousQueue holds no tasks, so each command goes to an idle thread or a
                    // new one; with no thread limit, capacity never causes a rejection, and
                    // threads beyond the 3 core ones end after 30 s idle.
                    executor = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>(),
                            new WorkerThreadFactory()
                    );
                }
            }
        }
        executor.execute(command);
    }

    /**
     * 在主线程延迟执行
     */
    public final void postDelayed(final Runnable runnable, final long delayMillis) {
        // The Handler is bound to the main looper, so the runnable always runs on the main thread.
        handler.postDelayed(runnable, delayMillis);
    }

    public final void removeCallbacks(final Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public final void postAtTime(final Runnable runnable, final long uptimeMillis) {
        handler.postAtTime(runnable, uptimeMillis);
    }
}
