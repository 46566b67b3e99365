/*
 * Builds an event record of type ev whose fields go in through put, with category and action
 * first.
 */
package com.elravo.sdk.common.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.stats.StatsKeys;

import java.util.Map;

/**
 * An event record: its category and action, then its fields.
 */
public final class StatsEvent extends StatsItem {

    public StatsEvent(@NonNull String category, @NonNull String action) {
        super("ev");
        put(StatsKeys.EV_CT, category);
        put(StatsKeys.EV_AC, action);
    }

    /**
     * An event about one load: the slot and the ad network's slot key or task id.
     */
    public StatsEvent(@NonNull String category, @NonNull String action, @Nullable String slotKey, @Nullable String adnSlotKey) {
        this(category, action);
        put(StatsKeys.AD_SLOT, slotKey);
        // This key is written as a literal, not a StatsKeys constant.
        put("adn_slot_key", adnSlotKey);
    }

    public void setParams(@Nullable Map<String, String> params) {
        // A null map adds nothing; otherwise every entry is put as a field after those set by the
        // constructors.
        if (params == null) {
            return;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }
}
