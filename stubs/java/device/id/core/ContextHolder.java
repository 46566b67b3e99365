// Stand-in for the device id SDK's context holder: keeps the application context and loads
// (or creates once) the per-install random id kept in SharedPreferences. Without a context it
// is in cache mode, where no id can be generated or stored.
package device.id.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class ContextHolder {
    private static final String PREFS = "device_id_stand_in";
    private static final String KEY_ID = "utdid";
    private static final ContextHolder INSTANCE = new ContextHolder();

    private Context context;

    public static ContextHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void setContext(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public synchronized boolean isCacheMode() {
        return context == null;
    }

    // Makes sure the per-install id exists in the preferences.
    public synchronized void initialize() {
        getDeviceId();
    }

    // The stored id, created on first use; null in cache mode.
    public synchronized String getDeviceId() {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null || id.isEmpty()) {
            id = newId();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }

    // 24 lowercase hex characters from 12 random bytes.
    private static String newId() {
        byte[] bytes = new byte[12];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
