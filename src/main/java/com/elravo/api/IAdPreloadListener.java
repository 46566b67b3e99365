/*
 * Callback of a preload: success carries nothing, and failure carries the AdError.
 */
package com.elravo.api;

/**
 * 预加载结果回调
 */
public interface IAdPreloadListener {

    void onAdLoaded();

    void onAdError(AdError adError);
}
