/*
 * Specialises the generic holder for interstitial listeners over plain native ads. Its only
 * addition is a constant icon resource, the same drawable the splash view gives its click view.
 */
package cn.zalretro.adsuyi.adapter.admobile.data;

import admsdk.library.ad.model.IAdmNativeAd;

import cn.zalretro.adsuyi.ad.listener.ADSuyiInterstitialAdListener;
import cn.zalretro.adsuyi.adapter.admobile.R;

/**
 * Interstitial ad object; its platform icon is the AdMobile ad mark.
 */
public class InterstitialAdInfo extends AdapterAdInfo<ADSuyiInterstitialAdListener, IAdmNativeAd> {

    public InterstitialAdInfo(String platformPosId) {
        super(platformPosId);
    }

    public int getPlatformIcon() {
        return R.drawable.adsuyi_admobile_platform_icon;
    }
}
