// Stand-in for the BLE library's device bean (obfuscated name): wraps the Bluetooth device.
package d.e.a.d;

import android.bluetooth.BluetoothDevice;

public class b_2 {

    private final String mac;
    private final BluetoothDevice device;

    public b_2(String mac, BluetoothDevice device) {
        this.mac = mac;
        this.device = device;
    }

    public String getMac() {
        return mac;
    }

    /** Null when the address was not a valid MAC. */
    public BluetoothDevice getDevice() {
        return device;
    }
}
