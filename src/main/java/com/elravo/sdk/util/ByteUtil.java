/*
 * Encodes outgoing bodies with gzip and the app's IEncryptHelper, and reverses both for incoming
 * data. The helper is looked up from GlobalConfig on every call, so a helper set or cleared later
 * affects the next call.
 */
package com.elravo.sdk.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.GlobalConfig;
import com.elravo.api.IEncryptHelper;
import com.elravo.sdk.business.engine.AdEngineBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Body encoding: gzip, and encryption through the helper the app hands in at init (none means
 * bodies stay as they are).
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    /**
     * The text as UTF-8, gzip-compressed; null when compressing fails.
     */
    @Nullable
    public static byte[] compress(@NonNull String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The gzip stream is closed by try-with-resources before toByteArray runs; closing writes
        // the gzip trailer, so the bytes returned form a complete gzip stream.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    @Nullable
    private static byte[] decompress(@NonNull byte[] data) {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Stops at end of stream, where read returns -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Encrypts with the app's helper; without one the data comes back unchanged. Null in gives
     * null.
     */
    @Nullable
    public static byte[] encrypt(@Nullable byte[] data, @NonNull AdEngineBase engine) {
        IEncryptHelper helper = getEncryptHelper();
        if (data == null || helper == null) {
            return data;
        }
        return helper.encrypt(data);
    }

    /**
     * Undoes what a request body went through: decrypts with the app's helper, then unzips; null
     * when either step fails.
     */
    @Nullable
    public static String decrypt(@Nullable byte[] data, @NonNull AdEngineBase engine) {
        IEncryptHelper helper = getEncryptHelper();
        // Without a helper the data goes straight to decompress, so gzip-only input still decodes;
        // a helper returning null makes the whole result null.
        byte[] plain = data == null || helper == null ? data : helper.decrypt(data);
        byte[] text = plain == null ? null : decompress(plain);
        // Bytes are decoded as UTF-8, matching the encoding compress used.
        return text == null ? null : new String(text, StandardCharsets.UTF_8);
    }

    @Nullable
    private static IEncryptHelper getEncryptHelper() {
        GlobalConfig config = AdEngineBase.getGlobalConfig();
        return config == null ? null : config.getEncryptHelper();
    }
}
