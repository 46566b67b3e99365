// Stand-in for the app's backend servers and the ad SDK's servers: one small HTTP(S) server on this machine for every
// host the code names (stubs/hosts points them at 127.0.0.1). TLS on 443 with the certificate made at build time,
// plain HTTP on 80. Routes are registered by path; answers are computed by the handlers from the requests.
package stub.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** A handler answers with an object sent as JSON, a {@link Reply}, or null for 404. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** One request: the form, query and multipart text fields in {@code params}, uploaded files in {@code files}. */
    public static final class Request {
        public String method, path, host, contentType;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    /** A raw answer: status, content type, body, extra headers. */
    public static final class Reply {
        public int status = 200;
        public String contentType = "application/octet-stream";
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** When positive, the body goes out in pieces of this many bytes, one every pieceDelayMs (a slow network). */
        public int pieceSize;
        public long pieceDelayMs;

        public static Reply of(int status, String contentType, byte[] body) {
            Reply r = new Reply();
            r.status = status;
            r.contentType = contentType;
            r.body = body;
            return r;
        }

        /** Serves a file's bytes, honouring a "Range: bytes=a-b" request header (206 with Content-Range). */
        public static Reply file(Request request, String contentType, byte[] data) {
            String range = request.header("range");
            if (range == null || !range.startsWith("bytes=")) {
                Reply r = of(200, contentType, data);
                r.headers.put("Accept-Ranges", "bytes");
                return r;
            }
            // Only a single range is understood: a multi-range header such as "bytes=0-1,4-5"
            // leaves "1,4-5" in spec[1], which Long.parseLong rejects, so serve answers 500,
            // whereas RFC 7233 lets a server either send such ranges as 206 multipart/byteranges
            // or ignore the Range header and send the whole file with 200.
            String[] spec = range.substring(6).split("-", 2);
            // A suffix range ("bytes=-N") starts N bytes before the end. For a 100-byte file,
            // "bytes=-500" gives start -400 and so a 416 below, whereas RFC 7233 serves the whole
            // file when the suffix is longer than the data.
            long start = spec[0].isEmpty() ? data.length - Long.parseLong(spec[1]) : Long.parseLong(spec[0]);
            long end = spec[0].isEmpty() || spec.length < 2 || spec[1].isEmpty() ? data.length - 1 : Long.parseLong(spec[1]);
            end = Math.min(end, data.length - 1);
            if (start < 0 || start > end) {
                Reply r = of(416, contentType, new byte[0]);
                r.headers.put("Content-Range", "bytes */" + data.length);
                return r;
            }
            byte[] part = new byte[(int) (end - start + 1)];
            System.arraycopy(data, (int) start, part, 0, part.length);
            Reply r = of(206, contentType, part);
            r.headers.put("Accept-Ranges", "bytes");
            r.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            return r;
        }
    }

    public static final Gson GSON = new Gson();
    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static final Map<String, Handler> PREFIXES = new ConcurrentHashMap<>();
    private static final Map<String, Integer> FAULTS = new ConcurrentHashMap<>();

    private StubServer() {
    }

    /** Registers a handler for a path ("api/measure/login" and "/api/measure/login" are the same). */
    public static void route(String path, Handler handler) {
        ROUTES.put(normalise(path), handler);
    }

    /** Registers a handler for every path under a prefix. */
    public static void routePrefix(String prefix, Handler handler) {
        PREFIXES.put(normalise(prefix), handler);
    }

    /**
     * For tests: the next request to the path gets this status with no body; status 0 gets a 200 whose body is no
     * JSON, which fails the call in the app's converter as a lost connection does.
     */
    public static void failNext(String path, int status) {
        FAULTS.put(normalise(path), status);
    }

    private static String normalise(String path) {
        return "/" + path.replaceAll("^/+", "");
    }

    /**
     * Starts the server once per JVM (tests in several sandboxes share it): TLS on 127.0.0.1:443 with the key store
     * named by the system property stub.keystore (default target/stub-certs/server.p12), plain HTTP on :80.
     */
    public static void start() {
        synchronized (System.class) {
            if (System.getProperties().get("stub.server.running") != null) {
                return;
            }
            try {
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                for (HttpServer server : new HttpServer[]{https, http}) {
                    server.createContext("/", StubServer::serve);
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "stub-server");
                        t.setDaemon(true);
                        return t;
                    }));
                    server.start();
                }
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server can't start", e);
            }
            System.getProperties().put("stub.server.running", Boolean.TRUE);
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stub.keystore", "target/stub-certs/server.p12");
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        // the JDK's own provider: Robolectric's Conscrypt is not installed (conscryptMode=OFF)
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = parse(exchange);
            Integer fault = FAULTS.remove(request.path);
            Handler handler = fault == null ? ROUTES.get(request.path) : r -> fault == 0
                    ? Reply.of(200, "application/json", new byte[]{'<'}) : Reply.of(fault, "text/plain", new byte[0]);
            if (handler == null) {
                for (Map.Entry<String, Handler> e : PREFIXES.entrySet()) {
                    if (request.path.startsWith(e.getKey())) {
                        handler = e.getValue();
                    }
                }
            }
            Object answer = handler == null ? null : handler.handle(request);
            if (answer == null) {
                reply = Reply.of(404, "text/plain", ("no route " + request.path).getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof Reply) {
                reply = (Reply) answer;
            } else {
                reply = Reply.of(200, "application/json; charset=utf-8",
                        (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.of(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                int piece = reply.pieceSize > 0 ? reply.pieceSize : Math.max(1, reply.body.length);
                for (int off = 0; off < reply.body.length; off += piece) {
                    out.write(reply.body, off, Math.min(piece, reply.body.length - off));
                    if (reply.pieceSize > 0) {
                        out.flush();
                        pause(reply.pieceDelayMs);
                    }
                }
            }
        }
    }

    private static void pause(long millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod();
        URI uri = exchange.getRequestURI();
        // a path that starts with "//" parses as an authority: it belongs to the path
        r.path = normalise((uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "")
                + uri.getRawPath());
        for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
            r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        r.host = String.valueOf(r.header("host")).replaceAll(":\\d+$", "");
        r.contentType = r.header("content-type");
        r.body = readAll(exchange.getRequestBody());
        putForm(r, exchange.getRequestURI().getRawQuery());
        if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
            putForm(r, new String(r.body, StandardCharsets.UTF_8));
        } else if (r.contentType != null && r.contentType.startsWith("multipart/")) {
            parseMultipart(r, r.contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        }
        return r;
    }

    private static void putForm(Request r, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            r.params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** Splits a multipart body into text fields and files (a part with a filename). */
    private static void parseMultipart(Request r, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(r.body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < r.body.length && r.body[start] == '-' && r.body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(r.body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String partHeaders = new String(r.body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[Math.max(0, next - 2 - (headersEnd + 4))];
            System.arraycopy(r.body, headersEnd + 4, content, 0, content.length);
            String name = partHeaders.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (partHeaders.contains("filename=")) {
                r.files.put(name, content);
                r.fileNames.put(name, partHeaders.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
            } else {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
