// Stand-in for the ADSuyi SDK's splash ad callbacks: the shared ones plus countdown tick and skip.
package cn.zalretro.adsuyi.ad.listener;

import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;

public interface ADSuyiSplashAdListener extends ADSuyiAdListener {
    /** Seconds left of the splash display. */
    void onADTick(long seconds);

    void onAdSkip(ADSuyiAdInfo adInfo);
}
