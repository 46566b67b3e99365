// Stand-in for the BLE library's write callback (obfuscated name).
package d.e.a.c;

import d.e.a.e.a_2;

public abstract class h_2 {

    /** Packet current of total (1-based) was written; justWrite is that packet. */
    public abstract void f(int current, int total, byte[] justWrite);

    /** The write failed. */
    public abstract void e(a_2 exception);
}
