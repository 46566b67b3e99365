package com.elravo.sdk.business.adn;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.util.LogUtil;

/**
 * Creates the handler that loads one configured ad source through its ad network's client.
 */
public final class AdnAdFactory {

    private AdnAdFactory() {
    }

    /**
     * Null, meaning unavailable, for an adn id whose client is not in the build: no client is yet
     * (adn 1's, com.elravo.adn.huichuan, comes as a case of this switch).
     */
    @Nullable
    public static BaseAdnHandler createHandler(@NonNull AdnConfig adnConfig, @NonNull AdTask task) {
        switch (adnConfig.getAdnId()) {
            default:
                LogUtil.log("adn unavailable: " + adnConfig.getAdnNameById() + ", slot = " + task.slotId);
                return null;
        }
    }
}
