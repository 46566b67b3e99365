/*
 * Drives a YModem upload as a state machine fed one reply byte at a time. start loads the whole
 * file into memory and arms the machine, onReceiveData passes each byte to handle, and handle
 * sends the next packet through the listener and moves the state on. The file bytes, the
 * acknowledged offset, the current block number and the last packet sent are shared between steps,
 * and resend replays lastPacket. start must run before replies matter, because every byte is
 * dropped while the state is STOPPED. A CAN from the receiver ends the transfer in any state.
 */
package cn.welbero.measurement_speed.util.YModem;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * YModem sender (CRC-16 mode). It does no I/O of its own: every packet goes out through
 * YModemListener.onDataReady, and the receiver's replies come in through onReceiveData.
 *
 * The exchange: the receiver asks with 'C'; block 0 carries the file name and size; after its ACK
 * and a new 'C' the file follows in 1024-byte STX blocks (a last rest of up to 128 bytes goes in a
 * SOH block), each answered by ACK, or NAK to resend it. Then EOT until ACKed, and after one more
 * 'C' an empty block 0 ends the session.
 */
public class YModem {

    public static final byte SOH = 0x01;
    public static final byte STX = 0x02;
    public static final byte EOT = 0x04;
    public static final byte ACK = 0x06;
    public static final byte NAK = 0x15;
    public static final byte CAN = 0x18;
    public static final byte CRC_REQUEST = 0x43; // 'C'
    public static final byte PAD = 0x1A;

    public static final int SMALL_BLOCK = 128;
    public static final int LARGE_BLOCK = 1024;
    /**
     * This many NAKs are tolerated for one packet; send resets the count whenever a new packet
     * goes out.
     */
    public static final int MAX_RETRIES = 10;

    // Transfer states; each names what the sender is waiting for.
    private static final int STOPPED = 0;
    private static final int WAIT_START = 1;
    private static final int WAIT_HEADER_ACK = 2;
    private static final int WAIT_DATA_START = 3;
    private static final int WAIT_DATA_ACK = 4;
    private static final int WAIT_EOT_ACK = 5;
    private static final int WAIT_END_START = 6;
    private static final int WAIT_END_ACK = 7;

    private final Context context;
    private final String filePath;
    private final String fileName;
    private final String md5;
    private final YModemListener listener;

    /**
     * STOPPED until start succeeds, and again after success, failure or stop.
     */
    private int state = STOPPED;
    /**
     * The whole file stays in memory from start until success or stop.
     */
    private byte[] fileData;
    private int offset;       // file bytes acknowledged
    private int blockLength;  // file bytes in the block waiting for its ACK
    /**
     * Number of the last block sent. Block 0 is the header, so data starts at 1 and wraps from 255
     * to 0.
     */
    private int blockNumber;
    /**
     * What resend replays on a NAK: a whole block, or a single EOT byte.
     */
    private byte[] lastPacket;
    private int retries;

    private YModem(Builder builder) {
        this.context = builder.context;
        this.filePath = builder.filePath;
        this.fileName = builder.fileName;
        this.md5 = builder.md5;
        this.listener = builder.listener;
    }

    /**
     * Reads the file and waits for the receiver's first 'C'. A file that cannot be read, or whose
     * MD5 differs from a non-empty checkMd5 value, fails at once.
     */
    public void start() {
        try {
            fileData = readFile();
        } catch (IOException e) {
            state = STOPPED;
            listener.onFailed("cannot read " + filePath + ": " + e.getMessage());
            return;
        }
        // The null and empty checks make the MD5 optional. The comparison ignores case because
        // md5Of gives lowercase hex. If MD5 is unavailable, md5Of returns an empty string, so any
        // expected value then fails here.
        if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(md5Of(fileData))) {
            state = STOPPED;
            listener.onFailed("md5 mismatch");
            return;
        }
        // The counters are reset so the same object can be started again after stop or after a
        // finished transfer.
        offset = 0;
        blockNumber = 0;
        retries = 0;
        // The machine is armed only after the file checks pass; nothing is sent until the
        // receiver's 'C'.
        state = WAIT_START;
    }

    /**
     * Ends the transfer; later replies are ignored until start is called again.
     */
    public void stop() {
        state = STOPPED;
        // handle never reads fileData after this, because onReceiveData returns while the state is
        // STOPPED.
        fileData = null;
        lastPacket = null;
    }

    /**
     * Takes the receiver's reply bytes. They are handled one by one, so an ACK and a 'C' may come
     * in one packet or in two.
     */
    public void onReceiveData(byte[] data) {
        if (data == null) {
            return;
        }
        for (byte b : data) {
            // Checked for every byte, so a byte that stops the transfer (CAN, success, too many
            // retries) makes the rest of the buffer ignored.
            if (state == STOPPED) {
                return;
            }
            handle(b);
        }
    }

    private void handle(byte b) {
        // CAN is honoured before the state switch, so it works in every state; nothing is sent
        // back.
        if (b == CAN) {
            state = STOPPED;
            listener.onFailed("cancelled by receiver");
            return;
        }
        switch (state) {
            case WAIT_START:
                // Any other byte is ignored until the 'C' arrives.
                if (b == CRC_REQUEST) {
                    send(headerBlock(fileName, fileData.length));
                    state = WAIT_HEADER_ACK;
                }
                break;
            case WAIT_HEADER_ACK:
                if (b == ACK) {
                    state = WAIT_DATA_START;
                } else if (b == NAK) {
                    resend();
                }
                break;
            case WAIT_DATA_START:
                // The receiver sends a second 'C' after ACKing block 0, and only then does the
                // first data block go out.
                if (b == CRC_REQUEST) {
                    sendNextBlock();
                }
                break;
            case WAIT_DATA_ACK:
                if (b == ACK) {
                    // offset advances only on ACK. A NAK resends the same block, and progress
                    // never counts unacknowledged bytes.
                    offset += blockLength;
                    listener.onProgress(offset, fileData.length);
                    sendNextBlock();
                } else if (b == NAK) {
                    resend();
                }
                break;
            case WAIT_EOT_ACK:
                if (b == ACK) {
                    state = WAIT_END_START;
                } else if (b == NAK) {
                    resend();
                }
                break;
            case WAIT_END_START:
                if (b == CRC_REQUEST) {
                    // An all-zero block 0 with no name tells the receiver that no more files
                    // follow.
                    send(headerBlock(null, 0));
                    state = WAIT_END_ACK;
                }
                break;
            case WAIT_END_ACK:
                if (b == ACK) {
                    state = STOPPED;
                    fileData = null;
                    listener.onSuccess();
                } else if (b == NAK) {
                    resend();
                }
                break;
            default:
                break;
        }
    }

    private void sendNextBlock() {
        // rest is what remains after the acknowledged bytes; 0 means every block was ACKed and the
        // EOT step starts. An empty file reaches EOT right after block 0.
        int rest = fileData.length - offset;
        if (rest <= 0) {
            send(new byte[]{EOT});
            state = WAIT_EOT_ACK;
            return;
        }
        // A rest of 128 bytes or less goes in one 128-byte SOH block, and anything more gets a
        // 1024-byte STX block. Example: 1300 bytes go as 1024, then 276 bytes padded with 748 PAD
        // bytes; 1100 bytes go as 1024, then 76 bytes in a 128-byte block with 52 PADs.
        int size = rest <= SMALL_BLOCK ? SMALL_BLOCK : LARGE_BLOCK;
        blockLength = Math.min(rest, size);
        // Masked to one byte, so block 256 is sent as 0, which is what the one-byte number field
        // can hold.
        blockNumber = (blockNumber + 1) & 0xFF;
        byte[] payload = new byte[size];
        System.arraycopy(fileData, offset, payload, 0, blockLength);
        // Unused payload bytes are filled with PAD. blockLength, not size, is what offset gains on
        // ACK.
        for (int i = blockLength; i < size; i++) {
            payload[i] = PAD;
        }
        send(block(blockNumber, payload));
        state = WAIT_DATA_ACK;
    }

    /**
     * Block 0: the file name, a NUL, the size in decimal and zeros to the end. With no name it is
     * the all-zero block that closes the session.
     */
    private byte[] headerBlock(String name, int size) {
        // Stays empty for the closing block, which leaves the payload all zeros.
        byte[] info = new byte[0];
        if (name != null) {
            byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
            byte[] sizeBytes = String.valueOf(size).getBytes(StandardCharsets.US_ASCII);
            // One byte longer than name plus size. The byte at nameBytes.length keeps the array's
            // default 0 and serves as the NUL separator. Example: name a.bin and size 1300 give
            // a.bin, NUL, 1300, ten bytes in a 128-byte block.
            info = new byte[nameBytes.length + 1 + sizeBytes.length];
            System.arraycopy(nameBytes, 0, info, 0, nameBytes.length);
            System.arraycopy(sizeBytes, 0, info, nameBytes.length + 1, sizeBytes.length);
        }
        // one trailing NUL must still fit after the size
        byte[] payload = new byte[info.length < SMALL_BLOCK ? SMALL_BLOCK : LARGE_BLOCK];
        // The copy length is capped at payload.length - 1, so the last byte always stays 0. A
        // 127-byte info still fits a 128-byte block, 128 bytes or more move to 1024, and anything
        // past 1023 bytes is cut.
        System.arraycopy(info, 0, payload, 0, Math.min(info.length, payload.length - 1));
        return block(0, payload);
    }

    /**
     * SOH or STX by payload size, the block number and its complement, the payload and its CRC-16
     * high byte first.
     */
    public static byte[] block(int number, byte[] payload) {
        // Five bytes of framing: start byte, number, complement and two CRC bytes, so a 128-byte
        // payload makes a 133-byte packet.
        byte[] packet = new byte[payload.length + 5];
        // Only a payload of exactly 128 bytes gets SOH; sendNextBlock and headerBlock build only
        // 128 or 1024.
        packet[0] = payload.length == SMALL_BLOCK ? SOH : STX;
        packet[1] = (byte) number;
        // One's complement of the number, so the two bytes sum to 0xFF; block 1 carries 0xFE.
        packet[2] = (byte) ~number;
        System.arraycopy(payload, 0, packet, 3, payload.length);
        // The CRC covers the payload alone, not the three header bytes.
        int crc = crc16(payload);
        packet[packet.length - 2] = (byte) (crc >> 8);
        packet[packet.length - 1] = (byte) crc;
        return packet;
    }

    /**
     * CRC-16/XMODEM: polynomial 0x1021, initial value 0, no reflection.
     */
    public static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            // Each byte enters the top half of the 16-bit register.
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                // Only bit 15 decides the XOR. Bits shifted above it pile up in the int but never
                // flow back down, so the final mask is enough to clear them.
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ 0x1021;
                } else {
                    crc <<= 1;
                }
            }
        }
        return crc & 0xFFFF;
    }

    private void send(byte[] packet) {
        // Remembered for resend, and a new packet starts its retry count at 0.
        lastPacket = packet;
        retries = 0;
        listener.onDataReady(packet);
    }

    /**
     * Sends the last packet again; after MAX_RETRIES NAKs for one packet the transfer is cancelled.
     */
    private void resend() {
        // retries counts NAKs for lastPacket only. With MAX_RETRIES at 10, the tenth NAK still
        // resends and the eleventh cancels.
        retries++;
        if (retries > MAX_RETRIES) {
            state = STOPPED;
            // Two CAN bytes tell the receiver to abort before the failure is reported locally.
            listener.onDataReady(new byte[]{CAN, CAN});
            listener.onFailed("too many retries");
            return;
        }
        listener.onDataReady(lastPacket);
    }

    private byte[] readFile() throws IOException {
        // openInputStream may return null. That case is turned into an IOException so start
        // reports it through onFailed.
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(filePath));
        if (in == null) {
            throw new IOException("no stream");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closed in finally, so a read error still releases the stream.
            in.close();
        }
    }

    private static String md5Of(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase hex digits per byte, giving 32 characters for MD5.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static class Builder {
        private Context context;
        private String filePath;
        private String fileName;
        /**
         * Defaults to empty, so a transfer built without checkMd5 skips the check.
         */
        private String md5 = "";
        private YModemListener listener;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        /**
         * A URI the content resolver can open, such as file:///... or content://...
         */
        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /**
         * The name sent in block 0.
         */
        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * Expected MD5 of the file in hex; empty skips the check.
         */
        public Builder checkMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder callback(YModemListener listener) {
            this.listener = listener;
            return this;
        }

        public YModem build() {
            return new YModem(this);
        }
    }
}
