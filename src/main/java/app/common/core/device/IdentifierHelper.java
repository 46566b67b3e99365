/*
 * Wraps the device id SDK. init passes it a context and initializes it unless it reports cache
 * mode. isSupported reads that same flag, and getIdentifier asks the SDK's provider for the id.
 */
package app.common.core.device;

import android.content.Context;

import device.id.core.ContextHolder;
import device.id.core.generator.UtdidProvider;

/**
 * The anonymous device identifier, a stable per-install id from the device id SDK.
 */
public class IdentifierHelper {

    /**
     * Hands the context to the SDK, which then creates the id once and keeps it.
     */
    public static void init(Context context) {
        ContextHolder.getInstance().setContext(context);
        // In cache mode the SDK is not initialized here.
        if (!ContextHolder.getInstance().isCacheMode()) {
            ContextHolder.getInstance().initialize();
        }
    }

    /**
     * False until init was given a context.
     */
    public static boolean isSupported() {
        return !ContextHolder.getInstance().isCacheMode();
    }

    /**
     * The id, or null when not supported.
     */
    public static String getIdentifier() {
        // Callers check isSupported first, as OaidHelper does.
        return UtdidProvider.getInstance().getUtdid();
    }
}
