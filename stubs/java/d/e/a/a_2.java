// Stand-in for the BLE library's manager singleton (obfuscated name). There is no radio here:
// connect, notify and write act on devices registered with registerDevice(), whose Responder
// plays the device side. Callbacks come back on the main looper.
package d.e.a;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import d.e.a.c.b_2;
import d.e.a.c.e_2;
import d.e.a.c.h_2;

public class a_2 {

    /** The device side of a registered device. */
    public interface Responder {
        /** Called on connect, before discovery: put the device's services on gatt. */
        void onConnect(BluetoothGatt gatt);

        /** Notification was switched on; returns packets to notify at once (or null). */
        List<byte[]> onNotifyEnabled(String serviceUuid, String characteristicUuid);

        /** Gets each written packet; returns packets to notify back (or null). */
        List<byte[]> onWrite(String serviceUuid, String characteristicUuid, byte[] data);
    }

    // Error codes carried by the exceptions.
    private static final int ERR_TIMEOUT = 100;
    private static final int ERR_CONNECT = 101;
    private static final int ERR_OTHER = 102;

    private static final String TAG = "BleStandIn";
    private static final a_2 INSTANCE = new a_2();

    // One connected device.
    private static final class Link {
        final d.e.a.d.b_2 device;
        final BluetoothGatt gatt;
        final Responder responder;
        final b_2 connectCallback;
        final Map<String, e_2> notifies = new LinkedHashMap<>();

        Link(d.e.a.d.b_2 device, BluetoothGatt gatt, Responder responder, b_2 connectCallback) {
            this.device = device;
            this.gatt = gatt;
            this.responder = responder;
            this.connectCallback = connectCallback;
        }
    }

    private final Map<String, Responder> registered = new HashMap<>();
    private final Map<String, Link> links = new HashMap<>();
    private Handler handler;
    private Context context;
    private boolean log;
    private int reconnectCount;
    private long reconnectInterval;
    private int splitWriteNum = 20;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;

    private a_2() {
    }

    public static a_2 k() {
        return INSTANCE;
    }

    /** Makes a device with this MAC reachable; responder plays its side. */
    public synchronized void registerDevice(String mac, Responder responder) {
        registered.put(mac.toUpperCase(), responder);
    }

    public void r(Application app) {
        context = app;
    }

    /** Turns logging on or off. */
    public a_2 e(boolean enable) {
        log = enable;
        return this;
    }

    /** Retries of a failed connect and the wait between them. */
    public a_2 y(int count, long intervalMillis) {
        reconnectCount = Math.max(0, count);
        reconnectInterval = Math.max(0, intervalMillis);
        return this;
    }

    /** Largest packet a write sends; longer data is split. */
    public a_2 z(int num) {
        if (num > 0) {
            splitWriteNum = num;
        }
        return this;
    }

    /** How long a connect waits for an answer. */
    public a_2 w(long millis) {
        connectOverTime = Math.max(0, millis);
        return this;
    }

    /** Operation timeout; operations here answer at once, so it is only kept. */
    public a_2 x(int millis) {
        operateTimeout = millis;
        return this;
    }

    /** Whether Bluetooth is on. */
    public boolean s() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Asks to switch Bluetooth on. */
    @SuppressWarnings("deprecation")
    public void d() {
        BluetoothAdapter adapter = adapter();
        if (adapter != null) {
            adapter.enable();
        }
    }

    /** Connects to the device with this MAC. */
    public void b(String mac, b_2 callback) {
        post(() -> {
            callback.d();
            BluetoothAdapter adapter = adapter();
            if (adapter == null || !adapter.isEnabled()) {
                callback.a(new d.e.a.d.b_2(mac, null), error(ERR_OTHER, "Bluetooth not enabled"));
                return;
            }
            if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac.toUpperCase())) {
                callback.a(new d.e.a.d.b_2(mac, null), error(ERR_OTHER, "invalid MAC: " + mac));
                return;
            }
            String key = mac.toUpperCase();
            attempt(new d.e.a.d.b_2(key, adapter.getRemoteDevice(key)), callback, reconnectCount);
        });
    }

    private void attempt(d.e.a.d.b_2 device, b_2 callback, int retriesLeft) {
        Responder responder;
        synchronized (this) {
            responder = registered.get(device.getMac());
        }
        if (responder == null) {
            // Nothing answers: the attempt fails when the connect time is over.
            handler().postDelayed(() -> {
                if (retriesLeft > 0) {
                    logd("connect " + device.getMac() + " timed out, retrying");
                    handler().postDelayed(() -> attempt(device, callback, retriesLeft - 1), reconnectInterval);
                } else {
                    logd("connect " + device.getMac() + " failed");
                    callback.a(device, error(ERR_TIMEOUT, "connect timeout"));
                }
            }, connectOverTime);
            return;
        }
        BluetoothGatt gatt;
        try {
            gatt = device.getDevice().connectGatt(context, false, new BluetoothGattCallback() {
            });
        } catch (SecurityException e) {
            callback.a(device, error(ERR_CONNECT, "no Bluetooth permission: " + e.getMessage()));
            return;
        }
        if (gatt == null) {
            callback.a(device, error(ERR_CONNECT, "connect refused"));
            return;
        }
        responder.onConnect(gatt);
        gatt.discoverServices();
        Link old = links.put(device.getMac(), new Link(device, gatt, responder, callback));
        if (old != null && old.gatt != gatt) {
            old.gatt.close();
        }
        logd("connected " + device.getMac() + ", services: " + gatt.getServices().size());
        callback.b(device, gatt, BluetoothGatt.GATT_SUCCESS);
    }

    /** The GATT of a connected device, or null. */
    public BluetoothGatt h(d.e.a.d.b_2 device) {
        Link link = device == null ? null : links.get(device.getMac());
        return link == null ? null : link.gatt;
    }

    /** Switches notification on for a characteristic. */
    public void u(d.e.a.d.b_2 device, String serviceUuid, String notifyUuid, e_2 callback) {
        post(() -> {
            Link link = device == null ? null : links.get(device.getMac());
            if (link == null) {
                callback.f(error(ERR_OTHER, "device not connected"));
                return;
            }
            BluetoothGattCharacteristic ch = find(link.gatt, serviceUuid, notifyUuid);
            if (ch == null) {
                callback.f(error(ERR_OTHER, "characteristic not found: " + notifyUuid));
                return;
            }
            int props = ch.getProperties();
            if ((props & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                    | BluetoothGattCharacteristic.PROPERTY_INDICATE)) == 0) {
                callback.f(error(ERR_OTHER, "characteristic does not notify: " + notifyUuid));
                return;
            }
            link.notifies.put(key(serviceUuid, notifyUuid), callback);
            logd("notify on " + notifyUuid);
            callback.g();
            deliver(link, link.responder.onNotifyEnabled(serviceUuid, notifyUuid));
        });
    }

    /** Writes data to a characteristic in packets of the split size. */
    public void A(d.e.a.d.b_2 device, String serviceUuid, String writeUuid, byte[] data, h_2 callback) {
        byte[] copy = data == null ? null : data.clone();
        post(() -> {
            Link link = device == null ? null : links.get(device.getMac());
            if (link == null) {
                callback.e(error(ERR_OTHER, "device not connected"));
                return;
            }
            if (copy == null || copy.length == 0) {
                callback.e(error(ERR_OTHER, "data is empty"));
                return;
            }
            BluetoothGattCharacteristic ch = find(link.gatt, serviceUuid, writeUuid);
            if (ch == null) {
                callback.e(error(ERR_OTHER, "characteristic not found: " + writeUuid));
                return;
            }
            if ((ch.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
                callback.e(error(ERR_OTHER, "characteristic is not writable: " + writeUuid));
                return;
            }
            int total = (copy.length + splitWriteNum - 1) / splitWriteNum;
            for (int i = 0; i < total; i++) {
                if (links.get(device.getMac()) != link) {
                    return; // disconnected by a callback
                }
                byte[] packet = Arrays.copyOfRange(copy, i * splitWriteNum,
                        Math.min(copy.length, (i + 1) * splitWriteNum));
                List<byte[]> replies = link.responder.onWrite(serviceUuid, writeUuid, packet.clone());
                callback.f(i + 1, total, packet);
                deliver(link, replies);
            }
        });
    }

    /** Disconnects every device and drops pending work. */
    public void c() {
        handler().removeCallbacksAndMessages(null);
        List<Link> closed = new ArrayList<>(links.values());
        links.clear();
        for (Link link : closed) {
            link.gatt.disconnect();
            link.gatt.close();
            logd("disconnected " + link.device.getMac());
            post(() -> link.connectCallback.c(true, link.device, link.gatt, BluetoothGatt.GATT_SUCCESS));
        }
    }

    // Hands notified packets to every notify callback of the device.
    private void deliver(Link link, List<byte[]> packets) {
        if (packets == null) {
            return;
        }
        for (byte[] p : packets) {
            // Every packet goes to all notify callbacks of the device, whatever characteristic
            // each was switched on for. In Bluetooth LE a notification belongs to the one
            // characteristic that sent it, and a real stack delivers it only to that
            // characteristic's listener.
            for (e_2 cb : new ArrayList<>(link.notifies.values())) {
                if (links.get(link.device.getMac()) != link) {
                    return;
                }
                cb.e(p.clone());
            }
        }
    }

    private static BluetoothGattCharacteristic find(BluetoothGatt gatt, String serviceUuid, String chUuid) {
        UUID service;
        UUID ch;
        try {
            service = UUID.fromString(serviceUuid);
            ch = UUID.fromString(chUuid);
        } catch (RuntimeException e) {
            return null;
        }
        for (BluetoothGattService s : gatt.getServices()) {
            if (s.getUuid().equals(service)) {
                BluetoothGattCharacteristic c = s.getCharacteristic(ch);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    private static String key(String serviceUuid, String chUuid) {
        return serviceUuid.toLowerCase() + "/" + chUuid.toLowerCase();
    }

    private BluetoothAdapter adapter() {
        if (context != null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                return manager.getAdapter();
            }
        }
        return BluetoothAdapter.getDefaultAdapter();
    }

    private d.e.a.e.a_2 error(int code, String text) {
        logd("error " + code + ": " + text);
        return new d.e.a.e.a_2(code, text);
    }

    private void logd(String text) {
        if (log) {
            Log.d(TAG, text);
        }
    }

    private void post(Runnable r) {
        handler().post(r);
    }

    // The main looper can be replaced between test runs, so the handler follows it.
    private synchronized Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
