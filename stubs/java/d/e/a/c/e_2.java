// Stand-in for the BLE library's notify callback (obfuscated name).
package d.e.a.c;

import d.e.a.e.a_2;

public abstract class e_2 {

    /** Bytes the device notified. */
    public abstract void e(byte[] data);

    /** Notification was switched on. */
    public abstract void g();

    /** Notification could not be switched on. */
    public abstract void f(a_2 exception);
}
