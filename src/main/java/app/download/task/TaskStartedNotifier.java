/*
 * When run, calls the task listener's onDownloadTaskStarted with the task.
 */
package app.download.task;

public final class TaskStartedNotifier implements Runnable {
    public final DownloadTask task;
    public TaskStartedNotifier(DownloadTask task) {
        super();
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.listener.onDownloadTaskStarted(this.task);
    }
}
