/*
 * Reads the device id kept in the private "noah_device_cache" preferences and wraps it in a
 * CacheEntry.
 */
package app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The SDK's stored device entry, read when the device id service can't be asked.
 */
public final class CacheStore {

    private static final String PREFS_NAME = "noah_device_cache";
    private static final String KEY_UTDID = "utdid";

    /**
     * There are no instances, because load is static.
     */
    private CacheStore() {
    }

    /**
     * Null when nothing is stored.
     */
    @Nullable
    public static CacheEntry load(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Only a missing key gives null.
        String utdid = prefs.getString(KEY_UTDID, null);
        return utdid == null ? null : new CacheEntry(utdid);
    }
}
