// Stand-in for the BLE library's connect callback (obfuscated name).
package d.e.a.c;

import android.bluetooth.BluetoothGatt;

import d.e.a.e.a_2;

public abstract class b_2 {

    /** The connection attempt starts. */
    public abstract void d();

    /** The connection failed. */
    public abstract void a(d.e.a.d.b_2 device, a_2 exception);

    /** Connected and services discovered; status is a BluetoothGatt status. */
    public abstract void b(d.e.a.d.b_2 device, BluetoothGatt gatt, int status);

    /** Disconnected; isActiveDisconnect is true when this side asked for it. */
    public abstract void c(boolean isActiveDisconnect, d.e.a.d.b_2 device, BluetoothGatt gatt, int status);
}
