/*
 * Callback of a splash ad load: either the loaded ads or an error code and message.
 */
package com.elravo.adn.huichuan.view.splash;

import java.util.List;

/**
 * Result of SplashAdNative.loadAd, on the main thread.
 */
public interface SplashAdListener {
    void onAdLoaded(List<SplashAd2> ads);

    void onError(int code, String message);
}
