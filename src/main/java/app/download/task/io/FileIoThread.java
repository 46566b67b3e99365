/*
 * One background thread takes Runnables from an unbounded blocking queue and runs them one at a
 * time, in the order they were queued. Writes and closes for a file therefore happen in that
 * order. The thread starts when the class loads.
 */
package app.download.task.io;

import java.util.concurrent.LinkedBlockingQueue;

/** Single thread that runs queued write and close tasks in order. */
public final class FileIoThread {
    public static final FileIoThread INSTANCE = new FileIoThread();
    public Thread thread;
    public LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
    public Runnable loopTask = new Runnable() {
        @Override
        public final void run() {
            try {
                // Runs until the thread is interrupted while waiting on take.
                for (;;) {
                    ((Runnable) getQueue(FileIoThread.this).take()).run();
                }
            } catch (InterruptedException ignored) {
            }
        }
    };

    static {
        // Runs after INSTANCE is built, because static initializers run in textual order.
        Thread thread = new Thread(INSTANCE.loopTask, "DownloadFileIoThread");
        INSTANCE.thread = thread;
        thread.start();
    }

    public static FileIoThread getInstance() {
        return INSTANCE;
    }

    public static LinkedBlockingQueue getQueue(FileIoThread ioThread) {
        return ioThread.queue;
    }

    public final void enqueue(Runnable task) throws InterruptedException {
        // put on an unbounded queue never waits for space; it throws only if the calling thread is
        // interrupted.
        queue.put(task);
    }
}
