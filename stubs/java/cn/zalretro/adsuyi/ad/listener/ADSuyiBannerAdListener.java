// Stand-in for the ADSuyi SDK's banner ad callbacks.
package cn.zalretro.adsuyi.ad.listener;

public interface ADSuyiBannerAdListener extends ADSuyiAdListener {
}
