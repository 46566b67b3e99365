package app.platform;

import android.content.Context;

public class StatsManager {
    /**
     * Created on the first track call and reused afterwards. shutdown stops it but leaves this
     * field set.
     */
    public static StatsTracker instance;

    public static void track(Context context, String event) {
        if (instance == null) {
            instance = StatsTracker.getInstance(context);
        }
        instance.trackEvent(event);
    }

    public static void shutdown() {
        StatsTracker tracker = instance;
        if (tracker != null) {
            tracker.stop();
        }
    }
}
