/*
 * Runnable queued on the file IO thread behind a writer's chunks, so the RandomAccessFile is
 * closed only after earlier writes have run. It then marks the writer closed and reports
 * completion.
 */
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
        RafFileWriter writer = this.writer;
        // Completion is reported even when no file was opened or when closing it fails.
        if (writer.file != null) {
            try {
                writer.file.close();
            } catch (IOException e) {
                writer.log("closeInIoThread", "raf close ioe:" + e.getMessage());
            }
            writer.closed = true;
        }
        writer.log("closeInIoThread", "callback fileIOComplete");
        writer.callback.onComplete();
    }
}
