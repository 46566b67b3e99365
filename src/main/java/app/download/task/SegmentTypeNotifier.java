/*
 * When run, passes the segment type given at construction to the task listener's
 * onDownloadTaskUpdateSegmentType for this task.
 */
package app.download.task;

public final class SegmentTypeNotifier implements Runnable {
    public final DownloadTask task;
    public final int segmentType;

    public SegmentTypeNotifier(DownloadTask task, int segmentType) {
        super();
        this.task = task;
        this.segmentType = segmentType;
    }

    @Override
    public final void run() {
        this.task.listener.onDownloadTaskUpdateSegmentType(this.task, this.segmentType);
    }
}
