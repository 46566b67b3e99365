/*
 * Keeps arbitrary objects under int keys in a SparseArray, with every access holding the instance
 * lock.
 */
package com.elravo.sdk.util;

import android.util.SparseArray;

import androidx.annotation.Nullable;

/**
 * Values of any type under int keys.
 */
public final class AdDataStore {

    private final SparseArray<Object> values = new SparseArray<>();

    /**
     * The default when nothing (or null) is stored; the value is cast to the default's type by the
     * caller.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(int key, @Nullable T defaultValue) {
        Object value = values.get(key);
        // A stored null and an absent key both give the default; a stored value of another type
        // fails with ClassCastException only where the caller uses the result.
        return value != null ? (T) value : defaultValue;
    }

    public synchronized void set(int key, @Nullable Object value) {
        values.put(key, value);
    }
}
