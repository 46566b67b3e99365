/*
 * init and start do the same thing. Both store the app id and name in static fields shared by
 * every instance, mark tracking as started and log it.
 */
package app.core.common.platform;

import android.content.Context;
import android.util.Log;

/**
 * Ad conversion tracking, set up from the server's config_ks_id and config_ks_name. No tracking
 * SDK is part of this build, so starting only keeps the config for the rest of the run.
 */
public class KsTracker {
    public static final String TAG = "KsTracker";

    public static String appId;
    public static String appName;
    /**
     * Set to true by the first start and never cleared here.
     */
    public static boolean started;

    /**
     * Delegates to start, so calling both just overwrites the same values.
     */
    public void init(Context context, String appId, String appName) {
        start(context, appId, appName);
    }

    public void start(Context context, String appId, String appName) {
        KsTracker.appId = appId;
        KsTracker.appName = appName;
        started = true;
        Log.i(TAG, "tracking started for " + appName + " (" + appId + ")");
    }
}
