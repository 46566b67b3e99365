/*
 * Runnable posted by SplashAdNative that passes the SplashAd2 list to the splash listener's
 * onAdLoaded, doing nothing if the listener is null when it runs.
 */
package com.elravo.adn.huichuan.api;

import java.util.List;

/**
 * Passes the loaded ad list back to the listener.
 */
public final class SplashAdNativeDelivery implements Runnable {
    public final SplashAdNative splashAdNative;
    public final List adList;

    public SplashAdNativeDelivery(SplashAdNative splashAdNative, List adList) {
        this.splashAdNative = splashAdNative;
        this.adList = adList;
    }

    @Override
    public void run() {
        if (SplashAdNative.getSplashListener(this.splashAdNative) != null) {
            SplashAdNative.getSplashListener(this.splashAdNative).onAdLoaded(this.adList);
        }
    }
}
