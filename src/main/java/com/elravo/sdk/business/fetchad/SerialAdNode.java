/*
 * Creates an ad source for each non-null config and starts loading it, in list order, with this
 * node as listener.
 */
package com.elravo.sdk.business.fetchad;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.adn.AdnAdFactory;
import com.elravo.sdk.business.adn.AdnAdSource;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.util.LogUtil;

import java.util.List;

public final class SerialAdNode extends FetchNode {

    public SerialAdNode(@NonNull AdTask request, @NonNull NodeLoadListener listener, @NonNull List<AdnConfig> rawAdns) {
        // The layer is fixed at -1, the same value getType returns.
        super(-1, request, listener, rawAdns);
    }

    @Override
    public int getType() {
        return -1;
    }

    @Override
    public void start() {
        for (AdnConfig adn : adnConfigs) {
            if (adn != null) {
                AdnAdSource adnSource = AdnAdFactory.createHandler(adn, context);
                // 如果创建的 adnSource 是正在使用的单例广告源或者广告源出错，直接返回
                if (adnSource == null) {
                    LogUtil.log("create adn failed or adn isSingleInstanceAdnAndAdnInUse", new Object[0]);
                    // Returning here leaves every later config unloaded while sources created
                    // earlier keep loading; nothing is reported to the listener.
                    return;
                }

                adnSource.loadAd(this);
            }
        }
    }
}
