/*
 * Receives everything a YModem sender produces: outgoing bytes, progress after each data ACK, and
 * one end report of success or failure, unless stop comes first.
 */
package cn.welbero.measurement_speed.util.YModem;

/**
 * Callbacks of a YModem transfer. They run on the thread that called start or onReceiveData.
 */
public interface YModemListener {

    /**
     * Bytes to send to the receiver as they are: a whole block, or a single EOT or CAN byte.
     */
    void onDataReady(byte[] data);

    /**
     * File bytes acknowledged so far, out of the file size.
     */
    void onProgress(int current, int total);

    void onSuccess();

    void onFailed(String reason);
}
