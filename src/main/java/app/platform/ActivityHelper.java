/*
 * Gives screens a login check and lets static code reach the newest screen. Every constructor call
 * stores its activity in the shared current reference, and getCheckedGroup reads it back.
 */
package app.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.welbero.measurement_speed.FilterSingleActivity;

import java.lang.ref.WeakReference;

public class ActivityHelper {
    /**
     * The activity that created the latest helper, that is the screen most recently opened.
     */
    public static WeakReference<Activity> current;

    public Context context;
    public Activity activity;

    public ActivityHelper(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        // Held weakly, so a closed screen can still be collected; current.get() then returns null.
        current = new WeakReference<>(activity);
    }

    /**
     * Logged in means a non-empty api_token is saved in the "measurement" preferences.
     */
    public boolean isLoggedIn() {
        SharedPreferences prefs = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        String apiToken = prefs.getString("api_token", null);
        return apiToken != null && !apiToken.equals("");
    }

    /**
     * Id of the group checked in the group list of the current screen; "" when none is checked or
     * the current screen has no such list.
     */
    public static String getCheckedGroup() {
        // current stays null until the first helper is constructed.
        Activity activity = current != null ? current.get() : null;
        // A null adapter and any other kind of screen both fall through to the empty id.
        if (activity instanceof FilterSingleActivity && ((FilterSingleActivity) activity).adapter != null) {
            return ((FilterSingleActivity) activity).adapter.getSelectedId();
        }
        return "";
    }
}
