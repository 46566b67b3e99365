/*
 * Runs one HTTP request for a download over HttpURLConnection. execute opens the connection
 * (through an optional HTTP proxy), sets TLS, timeouts and headers, and sends a GET, or a POST
 * with a body. It then reads the status and headers into inherited fields and offers the response
 * to redirectHandler. If callback.onResponse() agrees, it streams the body, gunzipped when gzip,
 * through readStream. cancel interrupts the thread that execute recorded, and the finally block
 * always calls safeClose, reporting onCanceled when the request was canceled.
 */
package app.download.task.http;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import app.core.Logger2;
import app.download.util.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class HttpUrlRequest extends BaseConnection {
    /**
     * Shared by all requests; it is installed on HTTPS connections only when its isSupport flag is
     * set.
     */
    public static final TlsSocketFactory sslSocketFactory = new TlsSocketFactory();
    private static final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    /**
     * Delegates to the platform default verifier captured at class load, so host checks match the
     * platform's own.
     */
    public static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public final boolean verify(String hostname, SSLSession sslSession) {
            return platformVerifier.verify(hostname, sslSession);
        }
    };
    public HttpURLConnection connection;
    /**
     * Volatile because cancel runs on another thread and must see the thread that execute stored.
     */
    public volatile Thread workerThread;

    public HttpUrlRequest(ConnectionListener callback) {
        super(callback);
    }

    /**
     * getResponseCode sends the request and blocks for the status line. An
     * IndexOutOfBoundsException is rethrown as IOException, which execute maps to 801. A
     * NullPointerException becomes MalformedURLException, which maps to 803. Only the first value
     * of each header is kept, and a gzip body gets contentLength -1 because Content-Length then
     * counts compressed bytes.
     */
    public final void readResponseHeaders() throws IOException {
        try {
            statusCode = connection.getResponseCode();
        } catch (IndexOutOfBoundsException e) {
            String message = "getResponseCode error:IndexOutOfBoundsException url:" + url;
            log("readRespHeader", message);
            throw new IOException(message);
        } catch(NullPointerException e){
            String message = "getResponseCode npe， url:" + url;
            log("readRespHeader", message);
            throw new MalformedURLException(message);
        }

        // 只保留每个响应头的第一个值
        Map<String, List<String>> headers = connection.getHeaderFields();
        // HttpURLConnection stores the status line under a null key, so that entry is skipped.
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() != null) {
                String headerName = entry.getKey();
                List<String> valueList = entry.getValue();
                if (valueList != null && valueList.size() > 0) {
                    String headerValue = valueList.get(0);// first
                    responseHeaders.put(headerName, headerValue);

                    log("readRespHeader", headerName + " : " + headerValue);

                }
            }
        }

        contentLength = HttpUtils.getHeaderLong(connection, "Content-Length");
        HttpUtils.ContentRange range = HttpUtils.parseContentRange(connection.getHeaderField("Content-Range"));
        // When no Content-Range header parses, downloadedLength keeps its previous value.
        if (range != null) {
            downloadedLength = range.total;
        }
        log("readRespHeader", "code:" + statusCode +  " contentLength:" + contentLength +  " contentRangeLength:" + downloadedLength);
        // gzip 压缩时长度未知
        String contentEncoding = HttpUtils.getHeaderValueIgnoreCase("Content-Encoding", responseHeaders);
        if ("gzip".equalsIgnoreCase(contentEncoding)) {
            contentLength = -1;
        } else if (!TextUtils.isEmpty(contentEncoding)) {
            log("readRespHeader", "Unkown content encoding: " + contentEncoding);
        }
    }

    @Override
    public final void execute() {
        URL requestUrl = null;
        try {
            log("execute", " proxy:" + proxy);

            // Recorded before any blocking call so a cancel during connect or read can interrupt
            // this thread.
            workerThread = Thread.currentThread();
            requestUrl = new URL(url);

            Proxy proxyCfg = null;
            try {
                String proxy = this.proxy;
                if (!TextUtils.isEmpty(proxy)) {
                    String host = proxy;
                    int port = 80;
                    int idx = proxy.indexOf(":");
                    if (idx > 0) {
                        host = proxy.substring(0, idx);
                        port = Integer.parseInt(proxy.substring(idx + 1));
                    }
                    proxyCfg = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
                }
            } catch (Exception e) {
                // 代理配置无效时直接连接
            }

            if (proxyCfg == null) {
                this.connection = (HttpURLConnection) requestUrl.openConnection();
            } else {
                this.connection = (HttpURLConnection) requestUrl.openConnection(proxyCfg);
            }

            if (this.connection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
                // ssl
                if (sslSocketFactory.isSupport) {
                    httpsURLConnection.setSSLSocketFactory(sslSocketFactory);
                }

                //hostverifier
                httpsURLConnection.setHostnameVerifier(hostnameVerifier);
            }

            // Redirects are not followed here so that 3xx responses and their Location reach
            // redirectHandler.
            this.connection.setInstanceFollowRedirects(false); // 禁用重定向
            this.connection.setDoInput(true);
            this.connection.setUseCaches(false);

            // Zero or negative settings fall back to 30 s to connect and 90 s per read.
            int connectTimeout = this.connectTimeout;
            if (connectTimeout <= 0) {
                connectTimeout = 30000;
            }

            int readTimeout = this.readTimeout;
            if (readTimeout <= 0) {
                readTimeout = 90000;
            }
            this.connection.setConnectTimeout(connectTimeout); // 建立连接的超时时间
            this.connection.setReadTimeout(readTimeout); // 读取数据的超时时间

            // apply header
            applyHeaders(requestUrl);

            // Any mode other than SINGLE or MULTI leaves the connection's default method.
            if (this.mode == ConnectionMode.SINGLE) {
                this.connection.setRequestMethod("GET");
            } else if (this.mode == ConnectionMode.MULTI) {
                this.connection.setRequestMethod("POST");
                this.connection.setDoOutput(true);
                byte[] body = this.body;
                // A null or empty body writes nothing and sends no Content-Length, though output
                // stays enabled.
                if (body != null && body.length > 0)  {
                    this.connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                    OutputStream os = this.connection.getOutputStream();
                    os.write(this.body);
                    os.close();
                }
            }

            // Checked before readResponseHeaders, which blocks on the network.
            if (isCanceled()) {
                finishStream();
                return;
            }

            long startUp =SystemClock.uptimeMillis();
            InputStream in = null;
            readResponseHeaders();

            log("execute", "resp cost:" +(SystemClock.uptimeMillis() - startUp));

            if (status == ConnectionState.CANCELED) {
                finishStream();
                return;
            }

            // Marked active before the redirect check, so a redirect handled below still leaves
            // this state set.
            status = ConnectionState.ACTIVE;
            // 处理跳转请求
            String location = HttpUtils.getHeaderValueIgnoreCase("Location", responseHeaders);

            // A true result means the handler took over the request. Returning skips the body, but
            // finally still closes this connection.
            if (redirectHandler.handleRedirect(statusCode, url, location, this)) {
                return;
            }

            // When the callback declines, no body is read and the connection is closed in finally.
            if (callback.onResponse()) {
                in = connection.getInputStream();

                String contentEncoding = HttpUtils.getHeaderValueIgnoreCase("Content-Encoding", responseHeaders);
                if ("gzip".equalsIgnoreCase(contentEncoding)) {
                    log("execute", "use gzip");
                    in = new GZIPInputStream(in);
                }

                // 读数据
                readStream(in);

                // A cancel during readStream suppresses onFinish, and finally reports onCanceled
                // instead.
                if (isCanceled()) {
                    finishStream();
                } else {
                    callback.onFinish();
                }
            }
        } catch (MalformedURLException e) {
            // Once canceled, exceptions caused by the interrupt or close are not reported as
            // errors.
            if (!isCanceled()) {
                callback.onConnectionError(803, "urlc malf url:" + e.getMessage());
            }
        } catch (IOException e) {
            if (!isCanceled()) {
                // 根据异常类型确定错误码
                int code = 801;
                // SocketTimeoutException is not a SocketException, so it is tested first. Messages
                // are compared before subclass types, so a ConnectException whose message is
                // "Connection reset" gets 820, not 811. UnknownHostException is tested outside the
                // SocketException branch, and anything unmatched stays 801.
                if (e instanceof SocketTimeoutException) {
                    code = 815;
                } else if (e instanceof SocketException) {
                    String message = e.getMessage();
                    if ("Permission denied".equalsIgnoreCase(message)) {
                        code = 822;
                    } else if ("Connection reset".equalsIgnoreCase(message)) {
                        code = 820;
                    } else if (e instanceof NoRouteToHostException) {
                        code = 805;
                    } else if (e instanceof ConnectException) {
                        code = 811;
                    } else {
                        code = 807;
                    }
                } else if (e instanceof UnknownHostException) {
                    code = 804;
                }
                Logger2.log("[ConnectionUtil][determineErrorCode] ioe:" + e + " code:" + code);
                callback.onConnectionError(code, "urlc ioe:" + e.getMessage());
            }
        } catch (IllegalArgumentException e) {
            // Reported as 814 unless the request was canceled.
            if (!isCanceled()) {
                callback.onConnectionError(814, "urlc ille:" + e);
            }
        } finally {
            // Runs on every exit, including the early returns, so the connection is always
            // released.
            safeClose();
            if (isCanceled()) {
                callback.onCanceled();
            }
        }
    }

    /**
     * Must run after the connection is opened and before it connects, since request properties
     * cannot change after that. The caller's headers are added first, and each default is added
     * only when no header of that name exists, ignoring case.
     */
    public final void applyHeaders(URL url) {
        // 增加authorization
        String userInfo = connection.getURL().getUserInfo();
        // The containsKey check is case-sensitive, so a caller header spelled "authorization"
        // still gets a Basic header added from the URL. For "user:pass" the value is "Basic " plus
        // Base64 of those bytes in the default charset.
        if (!TextUtils.isEmpty(userInfo) && !requestHeaders.containsKey("Authorization")) {
            String security = "Basic " + Base64.encodeToString(userInfo.getBytes(), Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", security);
        }


        if (requestHeaders.size() > 0) {
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                connection.addRequestProperty(entry.getKey(), entry.getValue());
                log("applyHeader", entry.getKey() + " : " + entry.getValue());
            }
        }

        if (TextUtils.isEmpty(HttpUtils.getHeaderValueIgnoreCase("Host", requestHeaders))) {
            String host = HttpUtils.getHostAndPort(url);
            log("applyHeader", "add host:" + host);
            connection.addRequestProperty("Host", host);
        }

        // 让服务器保持连接
        if (TextUtils.isEmpty(HttpUtils.getHeaderValueIgnoreCase("Connection", requestHeaders))) {
            log("applyHeader", "add Keep-Alive");
            connection.addRequestProperty("Connection", "Keep-Alive");
        }
        if (TextUtils.isEmpty(HttpUtils.getHeaderValueIgnoreCase("Accept-Encoding", requestHeaders))) {
            // Defaults to identity, so a compressed body is read only when the caller asks for it
            // or the server sends it anyway.
            connection.addRequestProperty("Accept-Encoding", "identity");
        }
        //utf-8
        if (TextUtils.isEmpty(HttpUtils.getHeaderValueIgnoreCase("Accept-Charset", requestHeaders))) {
            connection.addRequestProperty("Accept-Charset", "utf-8");
        }

        if (TextUtils.isEmpty(HttpUtils.getHeaderValueIgnoreCase("Accept", requestHeaders))) {
            connection.addRequestProperty("Accept", "multipart/mixed," +
                    "text/html," +
                    "image/png," +
                    "image/jpeg," +
                    "image/gif," +
                    "image/x-xbitmap," +
                    "application/vnd.oma.dd+xml," +
                    "*/*");
        }
    }

    @Override
    public final void cancel() {
        // Calls super first so that isCanceled is already true when the interrupted worker reaches
        // its catch or finally.
        super.cancel();

        log("cancel", "thread:"  + workerThread);
        if (workerThread != null) {
            workerThread.interrupt();
            // Cleared so a second cancel does not interrupt the thread again after it has moved
            // on.
            workerThread = null;
        }
    }

    @Override
    public final void finishStream() {
        log("doRealCancel", null);
        safeClose();
    }

    /**
     * Called from both finishStream and finally; nulling the field makes the second call do
     * nothing. A failure from getInputStream, such as an error status, is logged and ignored so
     * that disconnect still runs.
     */
    public final void safeClose() {
        if (this.connection != null) {
            log("safeClose", null);
            try {
                this.connection.getInputStream().close();
            } catch (Exception e) {
                log("safeClose", "exp:" + e);
            }

            this.connection.disconnect();
            this.connection = null;
        }
    }
}
