// Stand-in backend: uploaded files kept in memory and served back (with HTTP Range) at the paths the uploads return.
package stub.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Files {

    private static final Map<String, byte[]> STORE = new ConcurrentHashMap<>();

    private Files() {
    }

    /** Stores the bytes and returns their path relative to the host ("uploads/<id>.<ext>"). */
    public static String store(String fileName, byte[] data) {
        String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
        String path = "uploads/" + UUID.randomUUID().toString().replace("-", "") + ext;
        STORE.put("/" + path, data);
        return path;
    }

    /** Stores the bytes under a fixed path (e.g. a file the server offers for download). */
    public static void put(String path, byte[] data) {
        STORE.put("/" + path.replaceAll("^/+", ""), data);
    }

    public static byte[] get(String path) {
        return STORE.get("/" + path.replaceAll("^/+", ""));
    }

    static void register() {
        StubServer.Handler serve = r -> {
            byte[] data = STORE.get(r.path);
            String type = r.path.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : r.path.matches(".*\\.(png|jpg|jpeg)$") ? "image/" + r.path.replaceAll(".*\\.(jpg|jpeg)$", "jpeg").replaceAll(".*\\.png$", "png")
                    : "application/octet-stream";
            return data == null ? null : StubServer.Reply.file(r, type, data);
        };
        StubServer.routePrefix("/uploads/", serve);
        StubServer.routePrefix("/files/", serve);
    }
}
