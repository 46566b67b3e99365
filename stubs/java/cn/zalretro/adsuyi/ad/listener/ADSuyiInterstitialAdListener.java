// Stand-in for the ADSuyi SDK's interstitial ad callbacks.
package cn.zalretro.adsuyi.ad.listener;

public interface ADSuyiInterstitialAdListener extends ADSuyiAdListener {
}
