/*
 * Immutable holder for the two optional encrypt helpers, fixed when it is built. One helper serves
 * the SDK's own traffic and the other the ad network's request bodies. Either one may be null.
 */
package com.elravo.api;

import androidx.annotation.Nullable;

/**
 * Process-wide settings handed in at init: the encrypt helpers the app supplies, if any.
 */
public final class GlobalConfig {

    @Nullable
    private final IEncryptHelper encryptHelper;
    @Nullable
    private final IEncryptHelper hcEncryptHelper;

    public GlobalConfig(@Nullable IEncryptHelper encryptHelper, @Nullable IEncryptHelper hcEncryptHelper) {
        this.encryptHelper = encryptHelper;
        this.hcEncryptHelper = hcEncryptHelper;
    }

    /**
     * Helper for the SDK's own requests and uploads; null means they are sent unencrypted.
     */
    @Nullable
    public IEncryptHelper getEncryptHelper() {
        return encryptHelper;
    }

    /**
     * Helper for the ad network's request bodies; null means they are sent raw.
     */
    @Nullable
    public IEncryptHelper getHcEncryptHelper() {
        return hcEncryptHelper;
    }
}
