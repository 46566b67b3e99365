/*
 * Holds one SharedPreferences file for the SDK, opened from the application context on first use.
 */
package com.elravo.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.engine.AdEngineBase;

/**
 * The SDK's own preferences file.
 */
public final class PreferenceStore {

    @NonNull
    public final SharedPreferences preferences;

    private PreferenceStore() {
        // MODE_PRIVATE lets only this app read the file.
        preferences = AdEngineBase.getApplicationContext().getSharedPreferences("noah_sdk_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Created on first use, which must come after the SDK's init.
     */
    public static final class Holder {
        /**
         * The holder class is initialized on the first access to INSTANCE, and the JVM runs that
         * initializer once even with concurrent callers, so the file is opened once.
         */
        public static final PreferenceStore INSTANCE = new PreferenceStore();
    }
}
