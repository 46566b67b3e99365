package com.elravo.adn.huichuan.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that fails if fewer bytes than the expected content length are read.
 */
public final class ContentLengthInputStream extends FilterInputStream {
    private static final String LOG_TAG = "ContentLengthStream";
    /**
     * A negative length means unknown; recordRead then never throws at end of stream.
     */
    private static final int UNKNOWN_LENGTH = -1;

    private final long contentLength;
    private int bytesRead;

    private static InputStream wrapByHeader(InputStream other, String contentLengthHeader) {
        return wrapByLength(other, parseLength(contentLengthHeader));
    }

    /**
     * Wraps the provided InputStream with the expected content length.
     */
    public static InputStream wrapByLength(InputStream in, long contentLength) {
        return new ContentLengthInputStream(in, contentLength);
    }

    @SuppressLint("WrongConstant")
    private static int parseLength(String contentLengthHeader) {
        int result = UNKNOWN_LENGTH;
        if (!TextUtils.isEmpty(contentLengthHeader)) {
            try {
                // Values above Integer.MAX_VALUE or non-numeric text stay UNKNOWN_LENGTH.
                result = Integer.parseInt(contentLengthHeader);
            } catch (NumberFormatException e) {
                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                }
            }
        }

        return result;
    }

    private ContentLengthInputStream(InputStream in, long contentLength) {
        super(in);
        this.contentLength = contentLength;
    }

    /**
     * Equivalent to calling read(buffer, 0, buffer.length).
     *
     * @see #read(byte[], int, int)
     */
    @Override
    public int read(byte[] buffer) throws IOException {
        // Routes through the three-argument read so every byte is counted once.
        return read(buffer, 0 /*byteOffset*/, buffer.length /*byteCount*/);
    }

    /**
     * Overridden to throw an {@link IOException} if we read fewer bytes than the
     * content-length we expected.
     */
    @Override
    public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int read = super.read(buffer, byteOffset, byteCount);
        return recordRead(read);
    }

    /**
     * Overridden to throw an {@link IOException} if we read fewer bytes than the
     * content-length we expected.
     */
    @Override
    public synchronized int read() throws IOException {
        int value = super.read();
        recordRead(value >= 0 ? 1 : -1);
        return value;
    }

    /**
     * The larger of the number of bytes remaining until the expected content length and
     * the wrapped Stream's {@link #available()}.
     */
    @Override
    public synchronized int available() throws IOException {
        // Returns the remaining expected count even past what the wrapped stream reports; may be
        // negative once more than contentLength was read.
        return (int) Math.max(contentLength - bytesRead, in.available());
    }

    /**
     * Accumulates counts and, on end of stream (-1), throws if fewer than contentLength bytes
     * arrived. With read() one is added to the count for each byte returned.
     */
    private int recordRead(int read) throws IOException {
        if (read >= 0) {
            bytesRead += read;
        } else {
            // We've read everything, if the content length is greater than 0 we attempted to read
            // less than expected and should throw an IOException.
            long bytesToRead = contentLength - bytesRead;
            if (bytesToRead > 0) {
                throw new IOException("Failed to read all expected data"
                        + ", expected: " + contentLength + ", but read: " + bytesRead);
            }
        }
        return read;
    }
}
