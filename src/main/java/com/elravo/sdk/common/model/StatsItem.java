/*
 * Collects one stats record as string pairs and renders it as a single backtick-separated line
 * that starts with the log type. Every read and write of the map holds the instance lock, so one
 * thread can fill an item while another formats it.
 */
package com.elravo.sdk.common.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.stats.StatsKeys;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One stats record: key=value pairs in insertion order, written as one line after its log type.
 */
public class StatsItem {

    @NonNull
    private final String logType;
    /**
     * LinkedHashMap keeps first-insertion order, so fields print in the order first put; putting
     * an existing key replaces its value in place.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    public StatsItem(@NonNull String logType) {
        this.logType = logType;
    }

    public final synchronized void put(@NonNull String key, @Nullable String value) {
        values.put(key, value);
    }

    /**
     * The int and long overloads convert and delegate to the locked put, so they need no lock of
     * their own.
     */
    public final void put(@NonNull String key, int value) {
        put(key, String.valueOf(value));
    }

    public final void put(@NonNull String key, long value) {
        put(key, String.valueOf(value));
    }

    @Nullable
    public final synchronized String get(@NonNull String key) {
        return values.get(key);
    }

    /**
     * "lt=ev`key=value`...", with a bare "key=" for an empty or null value.
     */
    @NonNull
    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(StatsKeys.LT).append('=').append(logType);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            sb.append('`').append(entry.getKey()).append('=');
            // A null value prints nothing after the equals sign; logType ev with a=1 then b=null
            // gives the StatsKeys.LT key, =ev`a=1`b=.
            if (entry.getValue() != null) {
                sb.append(entry.getValue());
            }
        }
        return sb.toString();
    }
}
