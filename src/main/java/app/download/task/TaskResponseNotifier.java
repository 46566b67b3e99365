/*
 * When run, forwards a task's response status code and headers to its listener through
 * onDownloadTaskResponse.
 */
package app.download.task;

import java.util.HashMap;

public final class TaskResponseNotifier implements Runnable {
    public final DownloadTask task;
    public final int statusCode;
    public final HashMap headers;

    /**
     * Always true, as the only constructor sets it; this class never reports a failed response.
     */
    public final boolean success;

    public TaskResponseNotifier(DownloadTask task, int statusCode, HashMap headers) {
        super();
        this.success = true;
        this.task = task;
        this.statusCode = statusCode;
        this.headers = headers;
    }
    @Override
    public final void run() {
        this.task.listener.onDownloadTaskResponse(this.task, this.success, this.statusCode, this.headers);
    }
}
