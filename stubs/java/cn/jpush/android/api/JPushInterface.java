// Stand-in for the JPush push SDK's entry point: records init and debug state, keeps a
// per-install registration id in SharedPreferences; no push server is contacted.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class JPushInterface {
    private static final String TAG = "JPushStandIn";
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REG_ID = "registration_id";

    private static boolean debugMode;
    private static boolean initialized;
    // Notification opens reported by the app, as "msgId/platform".
    private static final List<String> openedReports = new ArrayList<>();

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized void init(Context context) {
        // No push service starts here, unlike JPush's init.
        initialized = true;
        String id = getRegistrationID(context);
        if (debugMode) {
            Log.d(TAG, "init, registration id " + id);
        }
    }

    // Stable per install: created once and kept in the stand-in's own preferences.
    public static synchronized String getRegistrationID(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferences prefs = (app != null ? app : context)
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REG_ID, null);
        // Made locally in this stub; JPush's registration id comes from its server and is empty
        // until registration succeeds.
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REG_ID, id).commit();
        }
        return id;
    }

    public static synchronized void reportNotificationOpened(Context context, String msgId, byte platform) {
        openedReports.add(msgId + "/" + platform);
        if (debugMode) {
            Log.d(TAG, "notification opened " + msgId + " via " + platform
                    + (initialized ? "" : " (before init)"));
        }
    }
}
