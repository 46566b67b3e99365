package app.platform;

import android.content.Context;
import android.widget.Toast;

public class StatsManager {
    /**
     * Created on the first speak call and reused afterwards. shutdown stops it but leaves this
     * field set.
     */
    public static StatsTracker instance;

    public static void speak(Context context, String text) {
        if (instance == null) {
            instance = StatsTracker.getInstance(context);
        }
        instance.speakWhenReady(text);
    }

    /**
     * Speaks text through the shared instance, created here if no speak call made it yet.
     */
    public static void record(Context context, String text) {
        speak(context, text);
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
