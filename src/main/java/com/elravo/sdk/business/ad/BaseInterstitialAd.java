/*
 * Interstitial ad wrapper that hands its network adapter to BaseAd and exposes a show entry point.
 */
package com.elravo.sdk.business.ad;

import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;

public class BaseInterstitialAd extends BaseAd {

    private static final String TAG = "BaseInterstitialAd";

    public BaseInterstitialAd(AdnAdapterBase adapter) {
        super(adapter);
    }

    public void show() {
    }
}
