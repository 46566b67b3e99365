/*
 * Frames outgoing bodies and unframes received packets for the network layer. buildHeader produces
 * a fixed 16-byte header. Its first byte records whether the global config currently supplies an
 * encrypt helper, which is the same lookup encryptBody uses to decide whether to encrypt.
 * decodeBody works on a received packet: it skips the 16 header bytes and reads the remainder as
 * UTF-8 text. toByteList supplies the big-endian multi-byte header fields.
 */
package com.elravo.adn.huichuan.net;

import androidx.annotation.Nullable;

import com.elravo.api.IEncryptHelper;
import com.elravo.sdk.business.engine.AdEngineBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Packet encoder.
 */
public final class PacketCodec {

    private static final int HEADER_SIZE = 16;
    private static final int LENGTH_SIZE = 4;
    private static final int DEFAULT_FLAG = 0;
    private static final int MAX_BODY_SIZE = 65536;

    private static byte toByte(int value) {
        return (byte) ((value) & 0xFF);
    }

    /**
     * Emits the low len bytes of value, most significant first. The cases fall through
     * deliberately, so len 4 adds all four bytes. For value 1 and len 2 it yields 0x00, 0x01, and
     * any len outside 1 to 4 gives an empty list.
     */
    private static ArrayList<Byte> toByteList(int value, int len) {
        ArrayList<Byte> list = new ArrayList<>(len);
        switch (len) {
            case 4:
                list.add(toByte(value >>> 24));
            case 3:
                list.add(toByte(value >>> 16));
            case 2:
                list.add(toByte(value >>> 8));
            case 1:
                list.add(toByte(value));
        }
        return list;
    }

    /**
     * <p> create header bytes
     */
    public static byte[] buildHeader(byte[] body) {
        int bodyLength = body.length;
        byte[] header = new byte[HEADER_SIZE];
        ArrayList<Byte> headerList = new ArrayList<>(HEADER_SIZE);
        // Byte 0 is 0 when no encrypt helper is configured and 4 when one is.
        headerList.add((byte) (AdEngineBase.getGlobalConfig().getHcEncryptHelper() == null ?
                EnFlag.RAW_DATA : EnFlag.ENCRYPT_BY_EXTERNAL));
        headerList.add((byte) 2);
        headerList.add((byte) 1);
        headerList.add((byte) 1);
        headerList.addAll(toByteList(DEFAULT_FLAG + 1, 2));
        // Bytes 6 to 9 hold the body length big-endian, so a 300-byte body gives 00 00 01 2C.
        // Before it come 1 flag byte, three constant bytes and a 2-byte value of 1; the two zero
        // fields that follow fill bytes 10 to 15.
        headerList.addAll(toByteList(bodyLength, 4));
        headerList.addAll(toByteList(DEFAULT_FLAG, 2));
        headerList.addAll(toByteList(DEFAULT_FLAG, 4));
        // The list holds exactly 16 entries at this point, so every header slot is filled.
        for (int i = 0; i < HEADER_SIZE; ++i) {
            header[i] = headerList.get(i);
        }
        return header;
    }

    /**
     * <p> the body length
     */
    private static int bodyLength(byte[] body) {
        return body.length;
    }

    @Nullable
    private static byte[] encryptBody(byte[] body) {
        IEncryptHelper helper = AdEngineBase.getGlobalConfig().getHcEncryptHelper();
        if (helper != null) {
            // With a helper present, a null or empty body becomes null instead of being passed to
            // it. Without a helper the input is returned unchanged.
            body = (null == body || 0 == body.length) ? null : helper.encryptByExternalKey(body);
        }
        return body;
    }

    /**
     * <p> strip the header and read the body as UTF-8
     */
    @Nullable
    public static String decodeBody(byte[] body) {
        if (null == body) {
            return null;
        }
        String result = null;
        // Input shorter than the header, or carrying more than 65536 bytes after it, yields null.
        if (body.length - HEADER_SIZE < 0) {
            return null;
        } else if (body.length - HEADER_SIZE > MAX_BODY_SIZE) {
            return null;
        }
        byte[] bodyOrigin = new byte[body.length - HEADER_SIZE];
        System.arraycopy(body, HEADER_SIZE, bodyOrigin, 0, bodyOrigin.length);
        // Exactly 16 bytes leaves an empty body, and the method returns null. A 20-byte input
        // decodes its last 4 bytes.
        if (bodyOrigin.length > 0) {
            try {
                result = new String(bodyOrigin, "utf-8");
            } catch (UnsupportedEncodingException e) {
                // ignore
            }
        }
        return result;
    }

    /**
     * Values written into header byte 0 by buildHeader.
     */
    private static final class EnFlag {
        static final int RAW_DATA = 0; // default
        static final int ENCRYPT_BY_EXTERNAL = 4;
    }
}
