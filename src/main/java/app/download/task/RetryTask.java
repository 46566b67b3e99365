/*
 * Runnable that restarts a whole download task. It moves the task to RETRYING, lets the worker
 * factory adjust its config from the error code and retry counts, then starts the task again.
 */
package app.download.task;

/** Retry a whole-task restart. */
public final class RetryTask implements Runnable {
    public final DownloadTask task;
    public final int errorCode;

    public RetryTask(DownloadTask task, int errorCode) {
        this.task = task;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        DownloadTask task = this.task;
        task.retryRunnable = null;
        // A failed transition means the task has already stopped, so no restart happens.
        if (!task.transferToState(DownloadState.RETRYING)) {
            task.logTask("doTaskRetry", "already stopped");
            return;
        }
        task.workerFactory.adjustConfig(this.errorCode, task.retryPolicy.retryCount, task.retryPolicy.maxRetries);
        task.logTask("doTaskRetry", "startInner");
        task.startInner();
    }
}
