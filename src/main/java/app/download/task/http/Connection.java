/*
 * Contract for an HTTP connection used by download workers. Callers set the URL, headers, mode,
 * timeouts, proxy, expected length and body, then call execute. Results come back through the
 * ConnectionListener callbacks and the getters, and cancel stops the transfer.
 */
package app.download.task.http;

import app.download.buffer.BufferChunk;

import java.util.HashMap;

/** HTTP client contract used by download workers. */
public interface Connection {
    void setUrl(String url);

    HashMap<String, String> getResponseHeaders();

    void setMode(int mode);

    void setTimeout(int connectTimeout, int readTimeout);

    void setProxy(String proxy);

    void setExpectedLength(long length);

    void putHeader(String name, String value);

    void setBody(byte[] body);

    int getStatusCode();

    long getContentLength();

    long getDownloadedLength();

    void execute();

    void cancel();

    public interface ConnectionListener {
        void onData(BufferChunk chunk);

        void onConnectionError(int errorCode, String msg);

        void onFinish();

        void onRedirect(String url);

        boolean onResponse();

        void onCanceled();
    }

    /** Connection lifecycle states. */
    public final class ConnectionState {
        /**
         * Plain int constants; BaseConnection keeps one of them in its volatile status field.
         */
        public static final int IDLE = 1;
        public static final int ACTIVE = 2;
        public static final int COMPLETED = 3;
        public static final int CANCELED = 4;

        private ConnectionState() {
        }
    }
}
