/*
 * Runnable that reports a failed download task to that task's own listener when it runs, passing
 * the task itself.
 */
package app.download.task;

/** Task failure callback. */
public final class FailedNotifier implements Runnable {
    public final DownloadTask task;

    public FailedNotifier(DownloadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        DownloadTask task = this.task;
        task.listener.onDownloadTaskFailed(task);
    }
}
