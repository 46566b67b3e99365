package app.download.task.io;

import java.io.IOException;

/** Close queued after all writes. */
public final class CloseTask implements Runnable {
    public final RafFileWriter writer;

    public CloseTask(RafFileWriter writer) {
        this.writer = writer;
    }

    @Override
    public final void run() {
        RafFileWriter w = this.writer;
        // With no open file, the close is skipped but onComplete still fires, so callers always
        // get the completion callback.
        if (w.file != null) {
            try {
                w.file.close();
            } catch (IOException e) {
                w.log("closeInIoThread", "raf close ioe:" + e.getMessage());
            }
            // Set even when close threw, so later writes and chunk callbacks are dropped.
            w.closed = true;
        }
        w.log("closeInIoThread", "callback fileIOComplete");
        w.callback.onComplete();
    }
}
