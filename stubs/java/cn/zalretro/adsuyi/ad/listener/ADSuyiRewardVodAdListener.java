// Stand-in for the ADSuyi SDK's reward video callbacks: the shared ones plus video cached.
package cn.zalretro.adsuyi.ad.listener;

import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;

public interface ADSuyiRewardVodAdListener extends ADSuyiAdListener {
    void onVideoCache(ADSuyiAdInfo adInfo);
}
