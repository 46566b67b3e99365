/*
 * Shared base for HTTP connections. It holds request settings and response status and headers, and
 * it resets them when a redirect is followed, before executing again. Redirect outcomes arrive
 * through the RedirectListener methods and are passed on to the ConnectionListener, with error
 * codes 612, 601 and 602. Subclasses implement execute and call readStream with the response body.
 * readStream fills pooled BufferChunks and hands them to onData until the stream ends or the
 * expected length is reached, or until cancel sets status to CANCELED.
 */
package app.download.task.http;

import android.os.SystemClock;
import android.text.TextUtils;

import app.core.Logger2;
import app.download.buffer.BufferChunk;
import app.download.buffer.BufferPool;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/** Common request headers, response headers, and body reader for connections. */
public abstract class BaseConnection implements Connection, RedirectHandler.RedirectListener {
    /**
     * Minimum free space, in bytes, that a chunk must still have for readStream to keep filling it
     * instead of delivering it. It is static, so it applies to every connection.
     */
    public static int bufferSize = 1024;
    /**
     * A read that arrives at least this many milliseconds after the previous read makes readStream
     * deliver the chunk at once.
     */
    public static int minIntervalMs = 1000;
    public String url;
    public String shortUrl;
    public String proxy;
    public int connectTimeout;
    public int readTimeout;
    public RedirectHandler redirectHandler;
    public HashMap<String, String> requestHeaders;
    public HashMap<String, String> responseHeaders;
    public int statusCode;
    public long contentLength;
    public long downloadedLength;
    public int mode;
    public byte[] body;
    public ConnectionListener callback;
    /**
     * Volatile because cancel may be called from another thread while readStream loops.
     */
    public volatile int status;
    /**
     * Number of bytes the body should contain. 0 means unknown, and readStream then reads until
     * the stream ends.
     */
    public volatile long expectedRecvLen;
    public long totalRead;
    public long lastReadTime;

    public abstract void finishStream();

    public BaseConnection(ConnectionListener callback) {
        redirectHandler = new RedirectHandler();
        requestHeaders = new HashMap<String, String>();
        responseHeaders = new HashMap<String, String>();
        // -1 marks the status code and both lengths as not yet known; onRedirect puts these same
        // values back.
        statusCode = -1;
        contentLength = -1L;
        downloadedLength = -1L;
        mode = ConnectionMode.SINGLE;
        status = ConnectionState.IDLE;
        expectedRecvLen = 0L;
        totalRead = 0L;
        this.callback = callback;
    }

    @Override
    public final int getStatusCode() {
        return statusCode;
    }

    @Override
    public final HashMap<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    @Override
    public final long getContentLength() {
        return contentLength;
    }

    @Override
    public final long getDownloadedLength() {
        return downloadedLength;
    }

    @Override
    public final void setUrl(String url) {
        this.url = url;
        updateShortUrl();
    }

    @Override
    public final void setProxy(String proxy) {
        this.proxy = proxy;
    }

    /**
     * True only after cancel, not after a normal COMPLETED end.
     */
    public final boolean isCanceled() {
        return status == ConnectionState.CANCELED;
    }

    public final void updateShortUrl() {
        if (this.url.length() <= 10) {
            this.shortUrl = this.url;
        } else {
            this.shortUrl = this.url.substring(this.url.length() - 10);
        }
    }

    @Override
    public final void putHeader(String name, String value) {
        this.requestHeaders.put(name, value);
    }

    @Override
    public final void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public final void setExpectedLength(long length) {
        log("setExpectRecvLen", " len:" + length + " Range:" + this.requestHeaders.get("Range"));
        // Zero or negative lengths are ignored, so an earlier positive value stays in force.
        if (length <= 0) {
            return;
        }
        this.expectedRecvLen = length;
    }

    @Override
    public final void setBody(byte[] body) {
        this.body = body;
    }

    @Override
    public final void setTimeout(int connectTimeout, int readTimeout) {
        log("setTimeout", "connectTimeout:" + connectTimeout + " readTimeout:" + readTimeout);
        // A non-positive value leaves the earlier timeout unchanged.
        if (connectTimeout > 0) {
            this.connectTimeout = connectTimeout;
        }
        if (readTimeout > 0) {
            this.readTimeout = readTimeout;
        }
    }

    @Override
    public final void onRedirect(String url) {
        this.url = url;
        updateShortUrl();
        log("onRedirect", "url:" + url);
        this.callback.onRedirect(url);
        // The listener hears of the new URL first; then the state from the redirect response is
        // cleared so that execute starts fresh on the new URL.
        this.statusCode = -1;
        this.responseHeaders.clear();
        this.contentLength = -1L;
        this.downloadedLength = -1L;
        execute();
    }

    @Override
    public final void onRedirectUrlError(String url) {
        log("onRedirectUrlError", "url:" + url);
        this.callback.onConnectionError(612, "redi url err:" + url);
    }

    @Override
    public final void onRedirectMax() {
        log("onRedirectMax", null);
        this.callback.onConnectionError(601, "redi url max");
    }

    @Override
    public final void onRedirectLoop() {
        log("onRedirectLoop", null);
        this.callback.onConnectionError(602, "redi loop");
    }

    @Override
    public void cancel() {
        this.status = ConnectionState.CANCELED;
    }

    public final void log(String tag, String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append("[Connection][").append(tag).append("][").append(this.shortUrl).append("]");
        if (!TextUtils.isEmpty(msg)) {
            sb.append(msg);
        }
        Logger2.logErrorText(sb.toString());
    }

    public final void readStream(InputStream in) throws IOException {
        this.lastReadTime = SystemClock.uptimeMillis();
        BufferChunk buffer = null;
        boolean lastBuffer = false;
        int readCount = 0;

        while (!isCanceled()) {
            if (buffer == null) {
                try {
                    buffer = BufferPool.obtain();
                } catch (InterruptedException e) {
                    return;
                }
            }
            // Checked again because obtain may block while cancel is called.
            if (isCanceled()) {
                BufferPool.recycle(buffer);
                finishStream();
                return;
            }

            // The read size is the chunk's free space, capped by the bytes still expected. For
            // example, expectedRecvLen 5000, totalRead 4500 and 4096 free bytes give a read of at
            // most 500.
            int readSize = buffer.buffer.length - buffer.limit;
            if (this.expectedRecvLen > 0) {
                long left = this.expectedRecvLen - this.totalRead;
                if (left < readSize) {
                    readSize = (int) left;
                    if (readSize < 0) {
                        readSize = 0;
                    }
                }
            }

            boolean boardcast;
            try {
                long startTime = 0;
                // Only the first five reads are timed and logged.
                if (readCount < 5) {
                    startTime = SystemClock.uptimeMillis();
                }
                int n = in.read(buffer.buffer, buffer.limit, readSize);
                if (readCount < 5) {
                    readCount++;
                    long readTime = SystemClock.uptimeMillis() - startTime;
                    log("readContentStream", "read call:" + readCount + " cost:" + readTime + " len:" + n
                            + " url:" + this.url);
                }
                // At end of stream an empty chunk is recycled and the connection completes without
                // delivering anything. A partly filled chunk is delivered first, through the
                // broadcast path.
                if (n <= 0) {
                    if (buffer.limit == 0) {
                        BufferPool.recycle(buffer);
                        this.status = ConnectionState.COMPLETED;
                        return;
                    }
                    boardcast = true;
                } else {
                    buffer.limit = buffer.limit + n;
                    totalRead += n;
                    boardcast = false;
                }
            } catch (IOException e) {
                // The chunk goes back to the pool before the exception propagates, so the caller
                // is left holding no chunk.
                BufferPool.recycle(buffer);
                throw e;
            }

            // Reaching the expected length ends reading without waiting for the server to close
            // the stream.
            if (expectedRecvLen > 0 && totalRead == expectedRecvLen) {
                boardcast = true;
            }

            final long now = SystemClock.uptimeMillis();
            // The gap is measured from the previous read, not from the previous delivery. A steady
            // run of quick reads therefore keeps filling one chunk.
            if (now - lastReadTime < minIntervalMs) {
                lastBuffer = false;
            } else {
                lastBuffer = true;
            }
            this.lastReadTime = now;

            // Keep filling the chunk until time has passed, the stream ended, or little space is left.
            final int avail = buffer.buffer.length - buffer.limit;
            // Example with bufferSize 1024: a quick read that leaves 2000 bytes free loops to read
            // again, while one that leaves 900 bytes free delivers the chunk.
            if (!lastBuffer && !boardcast && avail >= bufferSize) {
                continue;
            }
            // A chunk handed to onData belongs to the callback from then on. If cancel came in
            // meanwhile, the chunk goes back to the pool instead.
            if (!isCanceled()) {
                this.callback.onData(buffer);
            } else {
                BufferPool.recycle(buffer);
            }

            if (boardcast) {
                this.status = ConnectionState.COMPLETED;
                return;
            }
            // Cleared so that the next pass obtains a fresh chunk and never touches the one
            // already delivered.
            buffer = null;
        }

        // Reached only when cancel ends the loop; any chunk still being filled is returned to the
        // pool.
        finishStream();
        if (buffer != null) {
            BufferPool.recycle(buffer);
        }
    }
}
