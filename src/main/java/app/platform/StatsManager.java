package app.platform;

import android.content.Context;
import android.widget.Toast;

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

    /**
     * Speaks text through the shared instance, created here if no track call made it yet.
     */
    public static void record(Context context, String text) {
        track(context, text);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void shutdown() {
        StatsTracker tracker = instance;
        if (tracker != null) {
            tracker.stop();
        }
    }
}
