/*
 * Maps an adn config to the handler that loads it. The switch is on the adn id first and then the
 * ad format. Only adn 1 has handlers here, one per supported format; any other pairing is logged
 * and yields null.
 */
package com.elravo.sdk.business.adn;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.constant.AdConstants;
import com.elravo.sdk.util.LogUtil;

/**
 * Creates the handler that loads one configured ad source through its ad network's client.
 */
public final class AdnAdFactory {

    private AdnAdFactory() {
    }

    /**
     * Null, meaning unavailable, for an adn id or ad format whose client is not in the build: adn
     * 1 (com.elravo.adn.huichuan) serves splash, reward video and native ads.
     */
    @Nullable
    public static BaseAdnHandler createHandler(@NonNull AdnConfig adnConfig, @NonNull AdTask task) {
        // Adn ids other than 1 fall through to the default branch.
        switch (adnConfig.getAdnId()) {
            case 1:
                switch (adnConfig.adFormat) {
                    case AdConstants.AdTypeDef.SPLASH:
                        return new HcSplashHandler(adnConfig, task);
                    case AdConstants.AdTypeDef.REWARDED_VIDEO:
                        return new HcRewardHandler(adnConfig, task);
                    case AdConstants.AdTypeDef.NATIVE:
                        return new HcNativeHandler(adnConfig, task);
                    default:
                        // The log names the format and the slot, so an unsupported format in a
                        // slot config can be traced.
                        LogUtil.log("adn format unavailable: " + adnConfig.getAdFormatName() + ", slot = " + task.slotId);
                        return null;
                }
            default:
                // Unknown adns are logged by name, not by id.
                LogUtil.log("adn unavailable: " + adnConfig.getAdnNameById() + ", slot = " + task.slotId);
                return null;
        }
    }
}
