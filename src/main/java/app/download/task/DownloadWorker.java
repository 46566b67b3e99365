/*
 * Downloads one segment: start opens a FileWriter2 at the segment's current offset, and connect
 * builds a Connection with headers, Range and URL, which start then executes. The connection and
 * writer call back into this object, which checks responses and hands each event to a
 * WorkerListener. One error code and message are kept, the first winning unless forced. Failures
 * from response checks and onConnectionError reach the listener as onRetry, while onError and
 * start failures reach it as onError.
 */
package app.download.task;

import android.text.TextUtils;

import app.core.ComponentRegistry;
import app.core.DefaultStatsProvider;
import app.core.DispatcherFactory;
import app.core.Logger2;
import app.core.RequestConfig;
import app.core.SdkInitializer;
import app.download.buffer.BufferChunk;
import app.download.segment.Segment;
import app.download.task.http.Connection;
import app.download.task.http.ConnectionMode;
import app.download.task.io.FileWriter2;
import app.download.util.HttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class DownloadWorker implements Connection.ConnectionListener, FileWriter2.WriterCallback {
    public int statusCode;
    public File file;
    public long expectedLength;
    /**
     * Set by cancel; start reads it under the monitor, and WorkerEventDispatcher reads it to drop
     * late events.
     */
    public boolean canceled;
    public int maxRetryCount;
    /**
     * While false and redirectUrl is set, getUrl returns the redirect; once getUrl falls back to
     * originalUrl it sets this true, which sticks until updateRedirectUrl accepts a new URL.
     */
    public boolean useOriginalUrl;
    public boolean useReferer;
    public boolean useProxy;
    public WorkerListener listener;
    public int retryCount;
    /**
     * Added to the segment end when connect writes the Range header.
     */
    public int rangeEndOffset;
    public Segment segment;
    public FileWriter2 writer;
    public Connection connection;
    public String originalUrl;
    public String redirectUrl;
    public HashMap<String, String> responseHeaders;
    public RequestConfig request;
    public int errorCode;
    public String errorMessage;

    public DownloadWorker(String url, Segment segment, RequestConfig request, int maxRetryCount, File file, long expectedLength, WorkerListener listener) {
        this.errorCode = 0;
        this.errorMessage = "";
        this.rangeEndOffset = 0;
        this.originalUrl = url;
        this.request = request;
        this.segment = segment;
        this.maxRetryCount = maxRetryCount;
        this.listener = listener;
        this.file = file;
        this.expectedLength = expectedLength;
        // Runs last so a valid redirect already held by the request is used by the first connect;
        // an invalid one leaves redirectUrl null and getUrl returns originalUrl.
        updateRedirectUrl(request.redirectUrl);
    }

    /**
     * Keeps the first failure: unforced calls are ignored once a nonzero code is set, so a later
     * symptom does not hide the cause, while force overwrites and setError(0, "", true) clears.
     */
    public final void setError(int code, String message, boolean force) {
        if (force || this.errorCode == 0) {
            this.errorCode = code;
            this.errorMessage = message;
        }
    }

    @Override
    public final void onData(BufferChunk chunk) {
        this.retryCount = 0;
        this.listener.onDataReceived(this, chunk.limit, chunk);
    }

    public final void setExpectedRecvLength(long length) {
        // Before connect has run there is no connection, so the call does nothing.
        if (this.connection != null) {
            Logger2.logErrorText("SetExpectRecvLen: " + this.segment + length);
            this.connection.setExpectedLength(length);
        }
    }

    @Override
    public final void onError(int code, String message) {
        log("onFileIoError", "code:" + code + " msg:" + message);
        // Forced, so this I/O error replaces any earlier one, and it goes to the listener's
        // onError rather than onRetry.
        setError(code, message, true);
        notifyFailure();
    }

    @Override
    public final void onCanceled() {
        log("onConnectionCanceled", null);
    }

    @Override
    public final void onFinish() {
        log("onConnectionRecvFinished", " isCanceled" + this.canceled);
        // Forwarded even after cancel; when the listener is a WorkerEventDispatcher, that is where
        // a canceled worker's finish is dropped.
        this.listener.onFinished(this);
    }

    @Override
    public final void onComplete() {
        this.listener.onIoComplete(this);
    }

    /**
     * Returns true once the connection is executed, false if the worker was canceled or the writer
     * failed to open; a writer kept from an earlier start is reused without reopening.
     */
    public final boolean start() {
        boolean success;
        log("start", " isCanceled:" + this.canceled);
        synchronized (this) {
            if (this.canceled) {
                // A canceled worker still reports onIoComplete, so the listener can finish up
                // without starting a connection.
                this.listener.onIoComplete(this);
                return false;
            }
            setError(0, "", true);
            if (this.writer != null) {
                success = true;
            } else {
                if (SdkInitializer.instance.writerFactory == null) {
                    SdkInitializer.instance.writerFactory = new DefaultStatsProvider(SdkInitializer.instance);
                }
                this.writer = SdkInitializer.instance.writerFactory.createWriter();
                long currentOffset = this.segment.getCurrentOffset();
                log("initWriter", "create new writer, seek:" + currentOffset);
                // A negative offset, e.g. -1, is clamped so the writer opens at position 0.
                if (currentOffset < 0) {
                    currentOffset = 0;
                }
                int result = this.writer.open(this.file, currentOffset, this);
                // A nonzero result is the failure code, stored with the writer's message; zero
                // means the file opened.
                setError(result, this.writer.getErrorMessage(), true);
                success = result == 0;
            }
            if (success) {
                // Building the connection inside the lock means a cancel waiting on the lock finds
                // connection set and cancels it.
                connect();
            }
        }
        if (!success) {
            log("start", "init failed:" + this.errorCode);
            notifyFailure();
            return false;
        } else {
            this.connection.execute();
            return true;
        }
    }


    /**
     * Accepts a response only when the status is a success code, the length matches expectedLength
     * when both are known, and any Content-Range fits the segment. Rejections use unforced
     * setError, so an earlier error survives; otherwise 610 marks a length mismatch, 608 a missing
     * range at an offset above 0, and 609 a range that does not fit.
     */
    public final boolean checkHttpResponse(int code, Segment seg) {
        if (!HttpUtils.isSuccessCode(code)) {
            log("checkHttpResp", "status code invalid: " + code);
            setError(code, "", false);
            return false;
        }
        long contentLength = this.connection.getContentLength();
        long downloaded = this.connection.getDownloadedLength();
        // A non-negative downloaded length takes the place of the content length in the comparison
        // below.
        if (downloaded >= 0) {
            contentLength = downloaded;
        }
        boolean replaceFile = false;
        // E.g. expectedLength 5000 and a returned length of 4800 records 610 and rejects; an
        // expected length of 0 or less skips the check.
        if (this.expectedLength > 0 && contentLength >= 0 && this.expectedLength != contentLength) {
            log("isFileReplaceBySvr", "expect:" + this.expectedLength + " returned:" + contentLength);
            setError(610, "repfile expec:" + this.expectedLength + " actu:" + contentLength, false);
            replaceFile = true;
        }
        if (replaceFile) {
            return false;
        }
        HttpUtils.ContentRange range = null;
        try {
            String rangeStr = HttpUtils.getHeaderValueIgnoreCase("Content-Range", this.connection.getResponseHeaders());
            range = HttpUtils.parseContentRange(rangeStr);
        } catch (Exception e) {
            log("checkHttpResp", "invalid content-range format: " + e);
        }
        if (range == null) {
            // Without Content-Range the reply is taken as the whole body, acceptable only when the
            // segment sits at offset 0 or below.
            if (seg.getCurrentOffset() > 0) {
                log("checkHttpResp", "Worker onConnectionResponse unexpected 200");
                setError(608, "st:" + code, false);
                return false;
            }
            return true;
        }
        boolean valid = false;
        // A negative total rejects. A segment that is not valid sent no Range, so start must be -1
        // or 0; a valid one must start at its current offset, e.g. offset 4096 needs range.start
        // 4096; end may never exceed total.
        if (range.total >= 0) {
            if (!this.segment.valid) {
                if (range.start == -1 || (range.start == 0 && range.end <= range.total)) {
                    valid = true;
                }
            } else if (range.start == this.segment.getCurrentOffset() && range.end <= range.total) {
                valid = true;
            }
        }
        if (valid) {
            setError(0, "", false);
        } else {
            setError(609, "range exp:" + range, false);
        }
        return valid;
    }

    public final void cancel() {
        // A repeated call returns here without touching connection or writer.
        if (this.canceled) {
            return;
        }

        synchronized (this) {
            this.canceled = true;
        }

        log("cancel", " Worker:" + this + " mConnection:" + this.connection + " mWriter:" + this.writer);
        if (this.connection != null) {
            this.connection.cancel();
        }
        if (this.writer != null) {
            this.writer.close();
        }
    }

    @Override
    public final String toString() {
        return "" + this.segment;
    }

    public final void updateRedirectUrl(String url) {
        if (HttpUtils.isValidHttpUrl(url)) {
            this.redirectUrl = url;
            this.useOriginalUrl = false;
        }
    }

    public final String getUrl() {
        if (!this.useOriginalUrl && this.redirectUrl != null) {
            log("getUrl", "redirect url:" + this.redirectUrl);
            return this.redirectUrl;
        }
        this.useOriginalUrl = true;
        return this.originalUrl;
    }

    /**
     * Configures a new connection without executing it; start executes it afterwards, and each
     * call replaces the connection field.
     */
    public final void connect() {
        if (SdkInitializer.instance.connectionFactory == null) {
            SdkInitializer.instance.connectionFactory = new DispatcherFactory(SdkInitializer.instance);
        }
        this.connection = SdkInitializer.instance.connectionFactory.createRequest(this);
        this.connection.setTimeout(this.request.connectTimeout, this.request.readTimeout);
        String proxy = ComponentRegistry.proxy;
        if (this.useProxy && !TextUtils.isEmpty(proxy)) {
            this.connection.setProxy(proxy);
        }
        if (this.request.headers != null && this.request.headers.size() > 0) {
            for (Map.Entry<String, String> entry : this.request.headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Referer, matched case-insensitively, is left out when useReferer is false; every
                // other request header is copied.
                if (this.useReferer || !"Referer".equalsIgnoreCase(key)) {
                    this.connection.putHeader(key, value);
                }
            }
        }

        // Only valid segments get a Range header. E.g. offset 1000, end 1999 and rangeEndOffset 1
        // give "bytes=1000-2000"; a negative end gives "bytes=1000-", and a negative offset with
        // end 1999 and rangeEndOffset 0 gives "bytes=-1999".
        if (this.segment.valid) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("bytes=");
            long currentOffset = this.segment.getCurrentOffset();
            long endOffset = this.segment.end;
            if (currentOffset >= 0) {
                buffer.append(currentOffset);
            }
            buffer.append("-");
            if (endOffset >= 0 && endOffset >= currentOffset) {
                if (endOffset >= 0) {
                    endOffset += this.rangeEndOffset;
                }
                buffer.append(endOffset);
            }
            this.connection.putHeader("Range", buffer.toString());
        }

        this.connection.setMode(this.request.mode);
        if (this.request.mode == ConnectionMode.MULTI) {
            this.connection.setBody(this.request.payload);
        }

        // The URL goes last, chosen by getUrl between the stored redirect and the original.
        this.connection.setUrl(getUrl());
        if (this.segment.getLength() > 0) {
            setExpectedRecvLength(this.segment.getLength());
        }
    }

    public final void notifyConnectionError() {
        this.listener.onRetry(this, this.errorCode, this.errorMessage);
    }

    public final void notifyFailure() {
        this.listener.onError(this, this.errorCode, this.errorMessage);
    }

    public final void log(String method, String message) {
        String url = "";
        if (this.request != null) {
            url = this.request.fileName;
        }
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("[Worker][").append(method).append("][").append(url).append("]");
        logBuilder.append("[").append(this.segment).append("]");
        if (!TextUtils.isEmpty(message)) {
            logBuilder.append(message);
        }
        Logger2.logDebugText(logBuilder.toString());
    }

    @Override
    public final boolean onResponse() {
        // Status and headers are stored before the check, so they stay available after a
        // rejection; a rejected response goes to onRetry and returns false.
        this.statusCode = this.connection.getStatusCode();
        long contentLength = this.connection.getContentLength();
        log("onConnectionResp", "statusCode:" + this.statusCode + " contentLength:" + contentLength);
        this.responseHeaders = this.connection.getResponseHeaders();
        long recvLength = this.connection.getDownloadedLength();
        if (!checkHttpResponse(this.statusCode, this.segment)) {
            notifyConnectionError();
            return false;
        }
        this.listener.onResponse(this, this.statusCode, contentLength, recvLength, this.responseHeaders);
        return true;
    }

    @Override
    public final void onRedirect(String url) {
        log("onConnectionRedirect", " url:" + url + " isCanceled:" + this.canceled);
        // A valid URL is stored for the next connect; the listener hears of every redirect, valid
        // or not.
        updateRedirectUrl(url);
        this.listener.onRedirect(this, url);
    }

    @Override
    public final void onProgress(int value) {
        this.listener.onProgress(this, value);
    }

    @Override
    public final void onConnectionError(int code, String message) {
        log("onConnectionErr", "code:" + code + " msg:" + message + " isCanceled:" + this.canceled);
        // Unforced, so an earlier error, such as one set by checkHttpResponse, stays as the
        // reported cause.
        setError(code, message, false);
        notifyConnectionError();
    }

    public static interface WorkerListener {
        void onFinished(DownloadWorker worker);

        void onDataReceived(DownloadWorker worker, int size, BufferChunk chunk);

        void onError(DownloadWorker worker, int code, String message);

        void onRetry(DownloadWorker worker, int code, String message);

        void onResponse(DownloadWorker worker, int statusCode, long contentLength, long recvLength, HashMap<String, String> headers);

        void onProgress(DownloadWorker worker, int value);

        void onIoComplete(DownloadWorker worker);

        void onRedirect(DownloadWorker worker, String url);
    }
}
