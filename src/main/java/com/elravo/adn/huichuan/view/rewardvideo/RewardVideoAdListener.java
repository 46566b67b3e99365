/*
 * Load result for reward videos: a list of ads, or an error code with a message.
 */
package com.elravo.adn.huichuan.view.rewardvideo;

import java.util.List;

/**
 * Result of RewardVideoAdNative.loadAd, on the main thread.
 */
public interface RewardVideoAdListener {
    void onAdLoaded(List<RewardVideoAd> ads);

    void onError(int code, String message);
}
