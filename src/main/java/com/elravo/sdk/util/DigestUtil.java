/*
 * Hashes bytes with MD5 and writes the 16-byte result as hex text, or returns an empty string when
 * the platform has no MD5.
 */
package com.elravo.sdk.util;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtil {

    private DigestUtil() {
    }

    /**
     * MD5 of the data as 32 lowercase hex characters; empty when MD5 is not available.
     */
    @NonNull
    public static String digest(@NonNull byte[] data) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) {
                // The mask turns the signed byte into a value from 0 to 255, so each byte gives
                // exactly two digits; byte -16 becomes 240, written as f0.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
