/*
 * When run, tells the task's listener that the target file exists, passing the task's request.
 */
package app.download.task;

public final class TargetExistNotifier implements Runnable {
    public final DownloadTask task;
    public TargetExistNotifier(DownloadTask task) {
        super();
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.listener.onTargetFileExist(this.task.request);
    }
}
