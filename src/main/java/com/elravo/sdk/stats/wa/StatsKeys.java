/*
 * Holds the event field keys that StatsManager.record reads category and action from.
 */
package com.elravo.sdk.stats.wa;

public final class StatsKeys {

    public static final class EventKeys {
        public static final String ACTION_KEY = "ev_ac";
        public static final String CATEGORY_KEY = "ev_ct";
    }

    public static final class EmptyHolder {
    }
}
