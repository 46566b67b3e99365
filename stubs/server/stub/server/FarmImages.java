// Stand-in backend, farm part: the pictures the farm endpoints make in code (plain PNG writer, QR code, plot outlines).
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class FarmImages {

    private FarmImages() {
    }

    /** An RGB picture of w x h pixels (0xRRGGBB per pixel) as PNG bytes. */
    static byte[] png(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + w * 3];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int p = rgb[y * w + x];
                        row[1 + x * 3] = (byte) (p >> 16);
                        row[2 + x * 3] = (byte) (p >> 8);
                        row[3 + x * 3] = (byte) p;
                    }
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, w);
            writeInt(ihdr, h);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** A QR code (byte mode, error correction level L, versions 1-5) of the text as a PNG, 8 px per module. */
    static byte[] qrPng(String text) {
        boolean[][] m = qr(text.getBytes(StandardCharsets.UTF_8));
        int scale = 8;
        int quiet = 4;
        int side = (m.length + 2 * quiet) * scale;
        int[] rgb = new int[side * side];
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int my = y / scale - quiet;
                int mx = x / scale - quiet;
                boolean dark = my >= 0 && mx >= 0 && my < m.length && mx < m.length && m[my][mx];
                rgb[y * side + x] = dark ? 0x000000 : 0xFFFFFF;
            }
        }
        return png(side, side, rgb);
    }

    // data and error correction codewords per version at level L (one block each for versions 1-5)
    private static final int[] DATA_CODEWORDS = {0, 19, 34, 55, 80, 108};
    private static final int[] EC_CODEWORDS = {0, 7, 10, 15, 20, 26};

    /** The modules of the QR symbol, [row][column], true = dark. */
    static boolean[][] qr(byte[] text) {
        int version = 1;
        // The version is the smallest of 1 to 5 whose data codewords hold the 4 mode bits, the 8
        // count bits and 8 bits per byte. For example, 17 bytes need 148 of version 1's 152 bits,
        // and version 5 holds at most 106 bytes. Longer text throws here, where a full QR encoder
        // goes on up to version 40.
        while (4 + 8 + 8 * text.length > 8 * DATA_CODEWORDS[version]) {
            version++;
            if (version >= DATA_CODEWORDS.length) {
                throw new IllegalArgumentException("text too long for a small QR code");
            }
        }
        int capacity = DATA_CODEWORDS[version] * 8;
        StringBuilder bits = new StringBuilder("0100");
        appendBits(bits, text.length, 8);
        for (byte b : text) {
            appendBits(bits, b & 0xFF, 8);
        }
        bits.append("0000", 0, Math.min(4, capacity - bits.length()));
        while (bits.length() % 8 != 0) {
            bits.append('0');
        }
        for (int pad = 0xEC; bits.length() < capacity; pad ^= 0xEC ^ 0x11) {
            appendBits(bits, pad, 8);
        }
        byte[] data = new byte[DATA_CODEWORDS[version]];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
        }
        byte[] ec = reedSolomon(data, EC_CODEWORDS[version]);
        byte[] all = new byte[data.length + ec.length];
        System.arraycopy(data, 0, all, 0, data.length);
        System.arraycopy(ec, 0, all, data.length, ec.length);

        int size = 17 + 4 * version;
        boolean[][] m = new boolean[size][size];
        boolean[][] fixed = new boolean[size][size];
        finder(m, fixed, 0, 0);
        finder(m, fixed, size - 7, 0);
        finder(m, fixed, 0, size - 7);
        for (int i = 0; i < size; i++) {
            if (!fixed[6][i]) {
                set(m, fixed, i, 6, i % 2 == 0);
            }
            if (!fixed[i][6]) {
                set(m, fixed, 6, i, i % 2 == 0);
            }
        }
        if (version >= 2) {
            int c = size - 7;
            for (int dy = -2; dy <= 2; dy++) {
                for (int dx = -2; dx <= 2; dx++) {
                    set(m, fixed, c + dx, c + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                }
            }
        }
        formatBits(m, fixed, size);

        int i = 0;
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) {
                right = 5;
            }
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    boolean upward = ((right + 1) & 2) == 0;
                    int y = upward ? size - 1 - vert : vert;
                    if (!fixed[y][x]) {
                        boolean bit = i < all.length * 8 && ((all[i >>> 3] >>> (7 - (i & 7))) & 1) != 0;
                        i++;
                        // The mask is always pattern 0, matching the format bits that formatBits
                        // writes. A full QR encoder scores all eight masks and keeps the one with
                        // the lowest penalty.
                        m[y][x] = bit ^ ((x + y) % 2 == 0); // mask pattern 0
                    }
                }
            }
        }
        return m;
    }

    private static void appendBits(StringBuilder sb, int value, int count) {
        for (int i = count - 1; i >= 0; i--) {
            sb.append((value >>> i) & 1);
        }
    }

    private static void set(boolean[][] m, boolean[][] fixed, int x, int y, boolean dark) {
        m[y][x] = dark;
        fixed[y][x] = true;
    }

    /** A finder pattern with its white separator, top-left corner at (x, y). */
    private static void finder(boolean[][] m, boolean[][] fixed, int x, int y) {
        for (int dy = -1; dy <= 7; dy++) {
            for (int dx = -1; dx <= 7; dx++) {
                int xx = x + dx;
                int yy = y + dy;
                if (xx < 0 || yy < 0 || xx >= m.length || yy >= m.length) {
                    continue;
                }
                int d = Math.max(Math.abs(dx - 3), Math.abs(dy - 3));
                set(m, fixed, xx, yy, d != 2 && d != 4);
            }
        }
    }

    /** Level L (format bits 01) with mask 0, both copies, plus the dark module. */
    private static void formatBits(boolean[][] m, boolean[][] fixed, int size) {
        int data = 1 << 3;
        int rem = data;
        for (int i = 0; i < 10; i++) {
            rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        }
        int bits = (data << 10 | rem) ^ 0x5412;
        for (int i = 0; i <= 5; i++) {
            set(m, fixed, 8, i, bit(bits, i));
        }
        set(m, fixed, 8, 7, bit(bits, 6));
        set(m, fixed, 8, 8, bit(bits, 7));
        set(m, fixed, 7, 8, bit(bits, 8));
        for (int i = 9; i < 15; i++) {
            set(m, fixed, 14 - i, 8, bit(bits, i));
        }
        for (int i = 0; i < 8; i++) {
            set(m, fixed, size - 1 - i, 8, bit(bits, i));
        }
        for (int i = 8; i < 15; i++) {
            set(m, fixed, 8, size - 15 + i, bit(bits, i));
        }
        set(m, fixed, 8, size - 8, true);
    }

    private static boolean bit(int value, int i) {
        return ((value >>> i) & 1) != 0;
    }

    private static byte[] reedSolomon(byte[] data, int degree) {
        int[] divisor = new int[degree];
        divisor[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < degree; j++) {
                divisor[j] = gfMultiply(divisor[j], root);
                if (j + 1 < degree) {
                    divisor[j] ^= divisor[j + 1];
                }
            }
            root = gfMultiply(root, 2);
        }
        int[] result = new int[degree];
        for (byte b : data) {
            int factor = (b & 0xFF) ^ result[0];
            System.arraycopy(result, 1, result, 0, degree - 1);
            result[degree - 1] = 0;
            for (int i = 0; i < degree; i++) {
                result[i] ^= gfMultiply(divisor[i], factor);
            }
        }
        byte[] out = new byte[degree];
        for (int i = 0; i < degree; i++) {
            out[i] = (byte) result[i];
        }
        return out;
    }

    private static int gfMultiply(int x, int y) {
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }

    /** The outlines of some plots (each a list of {lat, lng}) filled in green on white, fitted into w x h, as a PNG. */
    static byte[] plotsPng(List<List<double[]>> plots, int w, int h) {
        int[] rgb = new int[w * h];
        Arrays.fill(rgb, 0xFFFFFF);
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        for (List<double[]> plot : plots) {
            for (double[] p : plot) {
                minLat = Math.min(minLat, p[0]);
                maxLat = Math.max(maxLat, p[0]);
                minLng = Math.min(minLng, p[1]);
                maxLng = Math.max(maxLng, p[1]);
            }
        }
        if (minLat > maxLat) {
            return png(w, h, rgb);
        }
        double cos = Math.cos(Math.toRadians((minLat + maxLat) / 2));
        double spanX = Math.max((maxLng - minLng) * cos, 1e-9);
        double spanY = Math.max(maxLat - minLat, 1e-9);
        double scale = Math.min((w - 40) / spanX, (h - 40) / spanY);
        double offX = (w - spanX * scale) / 2;
        double offY = (h - spanY * scale) / 2;
        for (List<double[]> plot : plots) {
            int n = plot.size();
            double[] xs = new double[n];
            double[] ys = new double[n];
            for (int i = 0; i < n; i++) {
                xs[i] = offX + (plot.get(i)[1] - minLng) * cos * scale;
                ys[i] = h - offY - (plot.get(i)[0] - minLat) * scale;
            }
            for (int y = 0; y < h; y++) {
                double cy = y + 0.5;
                for (int x = 0; x < w; x++) {
                    if (inside(xs, ys, x + 0.5, cy)) {
                        rgb[y * w + x] = 0x9BE89D;
                    }
                }
            }
            for (int i = 0; i < n; i++) {
                int j = (i + 1) % n;
                int steps = (int) Math.max(1, Math.hypot(xs[j] - xs[i], ys[j] - ys[i]));
                for (int s = 0; s <= steps; s++) {
                    int x = (int) (xs[i] + (xs[j] - xs[i]) * s / steps);
                    int y = (int) (ys[i] + (ys[j] - ys[i]) * s / steps);
                    for (int d = -1; d <= 1; d++) {
                        if (x + d >= 0 && x + d < w && y >= 0 && y < h) {
                            rgb[y * w + x + d] = 0x1E8C2E;
                        }
                        if (x >= 0 && x < w && y + d >= 0 && y + d < h) {
                            rgb[(y + d) * w + x] = 0x1E8C2E;
                        }
                    }
                }
            }
        }
        return png(w, h, rgb);
    }

    private static boolean inside(double[] xs, double[] ys, double x, double y) {
        boolean in = false;
        for (int i = 0, j = xs.length - 1; i < xs.length; j = i++) {
            if ((ys[i] > y) != (ys[j] > y) && x < (xs[j] - xs[i]) * (y - ys[i]) / (ys[j] - ys[i]) + xs[i]) {
                in = !in;
            }
        }
        return in;
    }
}
