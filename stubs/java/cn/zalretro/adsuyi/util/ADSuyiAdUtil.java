// Stand-in for the ADSuyi SDK's ad helper: tells whether an ad object is gone.
package cn.zalretro.adsuyi.util;

import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;

public final class ADSuyiAdUtil {

    private ADSuyiAdUtil() {
    }

    public static boolean adInfoIsRelease(ADSuyiAdInfo adInfo) {
        return adInfo == null || adInfo.isReleased();
    }
}
