/*
 * Static HTTP helpers for downloads: case-insensitive header lookup, reading numeric headers,
 * classifying status codes and URL schemes, parsing Content-Range values into ContentRange,
 * formatting host and port, and escaping spaces. The methods keep no state between calls.
 */
package app.download.util;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class HttpUtils {
    static {
        Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$", Pattern.CASE_INSENSITIVE);
    }

    /**
     * Content-Range 头部的解析结果：{@code unit start-end/total}
     */
    public static final class ContentRange {
        /**
         * Set to -1 when the range part is "*"; stays 0 when its number cannot be parsed.
         */
        public long start;
        public long end;
        /**
         * 单位
         */
        public String unit;
        /**
         * 文件总长度
         */
        public long total;

        /**
         * Rebuilds the header form: unit bytes, start 0, end 99, total 650 gives "bytes 0-99/650".
         */
        @Override
        public final String toString() {
            return unit + ' ' + start + '-' + end + '/' + total;
        }
    }

    /**
     * A linear scan returns the first key that matches ignoring case, in the map's iteration
     * order; an empty key, a null or empty map, or no match gives null.
     */
    public static String getHeaderValueIgnoreCase(final String key, final HashMap<String, String> map) {
        if (TextUtils.isEmpty(key) || map == null || map.size() == 0) {
            return null;
        }
        for (final Map.Entry<String, String> entry : map.entrySet()) {
            if (key.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Returns -1 when the header is absent (parseLong rejects null) or is not a valid long.
     */
    public static long getHeaderLong(final HttpURLConnection connection, final String name) {
        final String value = connection.getHeaderField(name);
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isSuccessCode(final int code) {
        return code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL;
    }

    /**
     * True for every code from 400 to 499, plus 608 and 610.
     */
    public static boolean isClientErrorCode(final int code) {
        return code >= HttpURLConnection.HTTP_BAD_REQUEST
                && code < HttpURLConnection.HTTP_INTERNAL_ERROR ||
                code == 610 ||
                code == 608;
    }

    public static boolean isHttpUrl(final String url) {
        // The length check keeps substring(0, 7) in bounds, so a six-character string like
        // "http:/" is rejected first.
        return url != null &&
                url.length() > 6 &&
                url.substring(0, 7).equalsIgnoreCase("http://");
    }

    public static boolean isHttpsUrl(final String url) {
        return url != null &&
                url.length() > 7 &&
                url.substring(0, 8).equalsIgnoreCase("https://");
    }

    public static boolean isValidHttpUrl(final String url) {
        // Accepts http, https and ftp prefixes, compared ignoring case; null or empty input is
        // rejected first.
        return !(url == null || url.length() == 0) &&
                (isHttpUrl(url) || isHttpsUrl(url) ||
                        null != url && url.length() > 5 && url.substring(0, 6).equalsIgnoreCase("ftp://"));
    }

    /**
     * 解析 Content-Range 头部的值，格式不符时返回 {@code null}。
     */
    public static ContentRange parseContentRange(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] toSplit;
        // 第一部分
        toSplit = value.split(" ");
        if (toSplit.length != 2) {
            return null;
        }
        ContentRange range = new ContentRange();
        range.unit = toSplit[0];

        // 第二部分:`[0-99]/[0-649791029]`
        String[] secondParts = toSplit[1].split("/");
        if (secondParts.length != 2) {
            return null;
        }
        // An unknown total "*" becomes -1; an unparsable total leaves 0.
        if ("*".equals(secondParts[1])) {
            range.total = -1;
        } else {
            try {
                range.total = Long.parseLong(secondParts[1]);
            } catch (NumberFormatException ignored) {
            }
        }

        if ("*".equals(secondParts[0])) {
            range.start = range.end = -1;
            return range;
        }

        String[] firstParts = secondParts[0].split("-");
        // A range without exactly one dash is still returned, with start and end left at 0; "bytes
        // 5/650" is such a case.
        if (firstParts.length != 2) {
            return range;
        }
        try {
            range.start = Long.parseLong(firstParts[0]);
        } catch (NumberFormatException ignored) {
        }
        try {
            range.end = Long.parseLong(firstParts[1]);
        } catch (NumberFormatException ignored) {
        }
        return range;
    }

    /**
     * The port is shown only when set and not the scheme default: https with port 443 gives
     * "host", http with port 8080 gives "host:8080"; other schemes keep any explicit port, as
     * their default is -1.
     */
    public static String getHostAndPort(URL url) {
        String defaultHost;
        // A host containing a colon is treated as IPv6 and wrapped in square brackets.
        if (url.getHost().contains(":")) {
            // 这是 ipv6
            defaultHost = '[' + url.getHost() + ']';
        } else {
            defaultHost = url.getHost();
        }
        if (url.getPort() != -1) {
            String scheme = url.getProtocol();
            int defaultPort;
            if (scheme.equals("http")) {
                defaultPort = 80;
            } else if (scheme.equals("https")) {
                defaultPort = 443;
            } else {
                defaultPort = -1;
            }
            if (url.getPort() != defaultPort) {
                return defaultHost + ":" + url.getPort();
            }
        }
        return defaultHost;
    }

    /**
     * Encode spaces to {@code %20}.
     */
    public static String encodeSpaces(final String source) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        if (source.contains(" ")) {
            // replaceAll takes a regex, but a single space matches only literal spaces, so "a b c"
            // becomes "a%20b%20c".
            return source.replaceAll(" ", "%20");
        }
        return source;
    }
}
