/*
 * Whole-file helpers that read and write UTF-8 text and report failure as false or null instead of
 * throwing, plus a recursive delete for a path.
 */
package com.elravo.sdk.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Writes the text as UTF-8, appending or replacing; false when it can't be written.
     */
    public static boolean writeFile(@NonNull File file, @NonNull String text, boolean append) {
        // Try-with-resources closes the stream even when the write fails; with append false, an
        // existing file is truncated first.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The whole file as UTF-8 text; null when it can't be read.
     */
    @Nullable
    public static String readFile(@NonNull File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded once, after the whole file is read, so a multi-byte UTF-8
            // character split across two 8192-byte reads still comes out whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deletePath(@NonNull String path) {
        File file = new File(path);
        // listFiles gives null for a plain file, a missing path or an unreadable directory, so
        // then only the path itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deletePath(child.getPath());
            }
        }
        // Children are deleted first because a directory with entries can't be deleted; the result
        // reports only this top path.
        return file.delete();
    }
}
