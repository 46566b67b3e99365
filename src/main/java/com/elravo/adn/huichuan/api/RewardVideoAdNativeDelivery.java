/*
 * Runnable posted by RewardVideoAdNative that hands the built RewardVideoAd list to the instance's
 * listener through onAdLoaded, doing nothing if no listener is set when it runs.
 */
package com.elravo.adn.huichuan.api;

import java.util.List;

/**
 * Passes the loaded ad list back to the listener.
 */
public final class RewardVideoAdNativeDelivery implements Runnable {
    public final RewardVideoAdNative rewardVideoAdNative;
    public final List adList;

    public RewardVideoAdNativeDelivery(RewardVideoAdNative rewardVideoAdNative, List adList) {
        this.rewardVideoAdNative = rewardVideoAdNative;
        this.adList = adList;
    }

    @Override
    public void run() {
        if (RewardVideoAdNative.getListener(this.rewardVideoAdNative) != null) {
            RewardVideoAdNative.getListener(this.rewardVideoAdNative).onAdLoaded(this.adList);
        }
    }
}
