/*
 * When run, reports the redirect URL to the task's listener through onDownloadTaskRedirect; task
 * and URL are fixed at construction.
 */
package app.download.task;

public final class RedirectNotifier implements Runnable {
    public final DownloadTask task;
    public final String url;
    public RedirectNotifier(DownloadTask task, String url) {
        super();
        this.task = task;
        this.url = url;
    }

    @Override
    public final void run() {
        this.task.listener.onDownloadTaskRedirect(this.task, this.url);
    }
}
