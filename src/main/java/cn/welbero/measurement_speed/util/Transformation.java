/*
 * Builds a drawable resource name from a warning type and a severity and looks it up at run time,
 * so a new icon needs only a drawable with the matching name.
 */
package cn.welbero.measurement_speed.util;

import android.content.Context;

import cn.welbero.measurement_speed.R;

/**
 * Maps an early-warning event type and severity to the icon drawable that shows it.
 */
public class Transformation {

    /**
     * Event types 1 to 14, in the order of the national warning signals: typhoon, rainstorm,
     * blizzard, cold wave, gale, sandstorm, high temperature, drought, lightning, hail, frost,
     * heavy fog, haze and road icing.
     */
    public static final String[] EVENTS = {"typhoon", "rainstorm", "blizzard", "cold_wave", "gale",
            "sandstorm", "high_temperature", "drought", "lightning", "hail", "frost", "heavy_fog",
            "haze", "road_icing"};

    /**
     * Severities 1 to 4: blue, yellow, orange and red.
     */
    public static final String[] SEVERITIES = {"blue", "yellow", "orange", "red"};

    /**
     * Returns the drawable named early_warning_<event>_<colour>, for example
     * early_warning_typhoon_red for type 1 and severity 4. An unknown type or severity, or a
     * colour the signal does not have (a blue hail warning, say), gives the generic icon.
     */
    public static int warningIcon(Context context, int eventType, int severity) {
        // Both arguments are 1-based, so the range check comes before indexing; an eventType of 0
        // or 15 would otherwise throw ArrayIndexOutOfBoundsException.
        if (eventType < 1 || eventType > EVENTS.length || severity < 1 || severity > SEVERITIES.length) {
            return R.drawable.early_warning_default;
        }
        // Example: type 11 and severity 2 give early_warning_frost_yellow.
        String name = "early_warning_" + EVENTS[eventType - 1] + "_" + SEVERITIES[severity - 1];
        // getIdentifier searches the app's own package by name and returns 0 when no such drawable
        // exists. The next check turns that 0 into the generic icon.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            return R.drawable.early_warning_default;
        }
        return id;
    }
}
