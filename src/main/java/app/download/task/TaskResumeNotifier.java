/*
 * When run, calls the task listener's onDownloadTaskResume with the task.
 */
package app.download.task;

public final class TaskResumeNotifier implements Runnable {
    public final DownloadTask task;
    public TaskResumeNotifier(DownloadTask task) {
        super();
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.listener.onDownloadTaskResume(this.task);
    }
}
