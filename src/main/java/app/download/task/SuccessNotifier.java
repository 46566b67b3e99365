/*
 * Runnable that reports a successful download task to that task's own listener when it runs,
 * passing the task itself.
 */
package app.download.task;

/** Task success callback. */
public final class SuccessNotifier implements Runnable {
    public final DownloadTask task;

    public SuccessNotifier(DownloadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        DownloadTask task = this.task;
        task.listener.onDownloadTaskSuccess(task);
    }
}
