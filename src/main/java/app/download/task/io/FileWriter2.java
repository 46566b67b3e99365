/*
 * Contract for a file writer: open it at an offset, hand it chunks, then close it. Outcomes arrive
 * through WriterCallback as written byte counts, an error code with a message, or completion.
 */
package app.download.task.io;

import app.download.buffer.BufferChunk;

import java.io.File;

/** File writer contract. */
public interface FileWriter2 {
    int open(File file, long startOffset, WriterCallback callback);

    boolean write(BufferChunk chunk);

    void close();

    String getErrorMessage();

    public interface WriterCallback {
        void onError(int errorCode, String errorMessage);

        void onProgress(int bytesWritten);

        void onComplete();
    }
}
