package app.download.task;

import app.download.util.TaskExecutor;

/** Retry one worker while task state allows it. */
public final class WorkerRetry implements Runnable {
    public final DownloadTask task;
    public final DownloadWorker request;

    public WorkerRetry(DownloadTask task, DownloadWorker request) {
        this.task = task;
        this.request = request;
    }

    @Override
    public final void run() {
        // Both checks run on the posting thread; the worker is started on the executor without
        // checking again, so a cancel in between still starts it.
        if (!DownloadState.isInProgress(task.state) || request.canceled) {
            task.logTask("doWorkerRetry", "not allow, state:" + task.state + " isCanceld:" + request.canceled);
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                DownloadWorker worker = request;
                // The "max" field logs worker.index, not a retry limit.
                worker.log("retry", "currentCount:" + worker.retryCount + " max:" + worker.index + " mIsCanceled:" + worker.canceled);
                worker.start();
                // The count goes up after start returns, so code inside start sees the value from
                // before this retry.
                worker.retryCount++;
            }
        });
    }
}
