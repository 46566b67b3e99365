/*
 * Holds constants compiled into the SDK; the private constructor keeps the class from being
 * instantiated.
 */
package com.elravo.sdk.business.config.local;

/**
 * Values built into the SDK.
 */
public final class LocalConfig {

    /**
     * Turns on the SDK's own diagnostics.
     */
    public static final boolean DEBUG = false;

    /**
     * fet_type used when the slot config has none: the layered executor.
     */
    public static final int DEFAULT_FET_TYPE = 2;

    private LocalConfig() {
    }
}
