/*
 * Splash ad wrapper that displays itself by handing the host container to the adapter's banner
 * display; when the adapter is not a BannerAdAdapter, showSplashAd does nothing.
 */
package com.elravo.sdk.business.ad;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.adn.adapter.BannerAdAdapter;

public class BaseSplashAd extends BaseAd{
    private static final String TAG = "BaseSplashAd";

    public BaseSplashAd(@NonNull AdnAdapterBase adapter) {
        super(adapter);
    }

    public void showSplashAd(ViewGroup container) {
        if(mAdapter instanceof BannerAdAdapter) {
            ((BannerAdAdapter) mAdapter).showBanner(container);
        }

    }

}
