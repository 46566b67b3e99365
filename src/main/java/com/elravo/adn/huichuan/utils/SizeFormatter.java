/*
 * Turns a byte count into text with one unit step per 1024, one decimal for KB and MB and two for
 * GB.
 */
package com.elravo.adn.huichuan.utils;

import java.util.Locale;

/**
 * Byte counts as short text: "512B", "12.5KB", "3.2MB", "1.05GB".
 */
public final class SizeFormatter {

    private SizeFormatter() {
    }

    public static String formatSize(long bytes) {
        // Negative counts also land here, so -5 gives -5B.
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            // For example, 12800 bytes gives 12.5KB; Locale.US keeps the dot as the decimal mark
            // on every device.
            return String.format(Locale.US, "%.1fKB", bytes / 1024f);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", bytes / (1024f * 1024));
        }
        return String.format(Locale.US, "%.2fGB", bytes / (1024f * 1024 * 1024));
    }
}
