/*
 * Writes buffer chunks to a RandomAccessFile off the caller's thread. open seeks to a start
 * offset. write queues each chunk on the shared FileIoThread with this writer as the chunk's
 * callback. onComplete does the actual write and reports either progress or an error code. close
 * queues a CloseTask behind any pending chunks. After an error, later chunks are skipped but still
 * returned to the pool.
 */
package app.download.task.io;

import android.os.Build;
import android.system.ErrnoException;
import android.text.TextUtils;

import app.core.Logger2;
import app.download.buffer.BufferChunk;
import app.download.buffer.BufferPool;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Asynchronous RAF writer driven by FileIoThread. */
public final class RafFileWriter implements BufferChunk.ChunkCallback, FileWriter2 {
    public RandomAccessFile file;
    public WriterCallback callback;
    public boolean hasError;
    public boolean closed;
    public String fileName;
    public FileIoThread ioThread = FileIoThread.getInstance();
    public String errorMessage = "";

    public static void release(BufferChunk chunk) {
        chunk.callback = null;
        BufferPool.recycle(chunk);
    }

    @Override
    public final String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public final int open(File file, long startOffset, WriterCallback callback) {
        // Stored before the try, so the callback is set even when opening fails.
        this.callback = callback;
        try {
            fileName = file.getName();
            this.file = new RandomAccessFile(file, "rw");
            // Mode "rw" creates the file if it does not exist; later writes start at startOffset,
            // which allows resuming at a known position.
            this.file.seek(startOffset);
            log("init", "seek to :" + startOffset);
            hasError = false;
            return 0;
        } catch (IOException e) {
            errorMessage = "AFW init:" + e.getMessage();
            log("init", "ioe:" + e.getMessage());
            // Returns 0 on success and 703 when the file cannot be opened or seeked.
            return 703;
        }
    }

    @Override
    public final boolean write(BufferChunk chunk) {
        // Once CloseTask has run, the chunk goes straight back to the pool and the call reports
        // false.
        if (closed) {
            log("write", "already closed");
            BufferPool.recycle(chunk);
            return false;
        }
        chunk.callback = this;
        try {
            // The chunk itself is the queued Runnable, so it is processed after every earlier
            // chunk and close for this thread.
            ioThread.enqueue(chunk);
            return true;
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the caught exception cleared.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public final void log(String tag, String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append("[Writer][").append(tag).append("][").append(fileName).append("]");
        if (!TextUtils.isEmpty(msg)) {
            sb.append(msg);
        }
        Logger2.logDebugText(sb.toString());
    }

    @Override
    public final void onComplete(BufferChunk chunk) {
        try {
            if (hasError || closed) {
                log("onProcessData", "errorOccurred " + hasError + " or closed:" + closed);
                return;
            }
            int len = chunk.limit;
            if (len > 0) {
                // Each chunk holds its data from index 0 up to limit. Progress is reported only
                // for chunks that are actually written.
                file.write(chunk.buffer, 0, len);
                callback.onProgress(len);
            }
        } catch (IOException e) {
            hasError = true;
            // 701 when the disk is full (ENOSPC, errno 28), 705 for other IO errors
            int code = 701;
            // From Lollipop on, the errno is read from the ErrnoException cause. Older platforms
            // offer only the message text, so that text is searched for ENOSPC.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Throwable cause = e.getCause();
                if (!(cause instanceof ErrnoException) || ((ErrnoException) cause).errno != 28) {
                    code = 705;
                }
            } else {
                String msg = e.getMessage();
                if (msg == null || !msg.contains("ENOSPC")) {
                    code = 705;
                }
            }
            errorMessage = "onPrcData:" + e.getMessage();
            callback.onError(code, errorMessage);
        } finally {
            // Runs for every chunk, including skipped and failed ones. It clears the callback
            // before recycling, so a pooled chunk keeps no reference to this writer.
            release(chunk);
        }
    }

    @Override
    public final void close() {
        try {
            ioThread.enqueue(new CloseTask(this));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log("closeInIoThread", "callback fileIoComplete in interrupted");
            // If queueing the close is interrupted, completion is reported at once and the file is
            // not closed.
            callback.onComplete();
        }
    }
}
