// Stand-in for JPush's vendor-channel plugin interface: only tracks whether the host
// Activity is started; no vendor push service exists here.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

public class JPluginPlatformInterface {
    private final Context context;
    private Activity startedActivity;

    public JPluginPlatformInterface(Context context) {
        this.context = context;
    }

    public void onStart(Activity activity) {
        startedActivity = activity;
    }

    public void onStop(Activity activity) {
        if (startedActivity == activity) {
            startedActivity = null;
        }
    }
}
