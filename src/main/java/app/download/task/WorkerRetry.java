/*
 * Runnable that restarts one worker, but only while its task is still in progress and the worker
 * is not canceled. The restart itself runs on the shared TaskExecutor, not on the thread that runs
 * this check.
 */
package app.download.task;

import app.download.util.TaskExecutor;

/** Retry one worker while task state allows it. */
public final class WorkerRetry implements Runnable {
    public final DownloadTask task;
    public final DownloadWorker worker;

    public WorkerRetry(DownloadTask task, DownloadWorker worker) {
        this.task = task;
        this.worker = worker;
    }

    @Override
    public final void run() {
        if (!DownloadState.isInProgress(task.state) || worker.canceled) {
            task.logTask("doWorkerRetry", "not allow, state:" + task.state + " isCanceld:" + worker.canceled);
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                // The "max" field logs worker.maxRetryCount.
                worker.log("retry", "currentCount:" + worker.retryCount + " max:" + worker.maxRetryCount + " mIsCanceled:" + worker.canceled);
                worker.start();
                // The count is raised after start returns, so the log line above shows the count
                // from before this retry.
                worker.retryCount++;
            }
        });
    }
}
