package app.download.task;

/**
 * Tells the listener about a retry. The retry count is read when run() executes, not when the
 * object is built.
 */
public final class TaskRetryNotifier implements Runnable {
    public final DownloadTask task;
    public TaskRetryNotifier(DownloadTask task) {
        super();
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.listener.onDownloadTaskRetry(this.task, this.task.retryPolicy.retryCount);
    }
}
