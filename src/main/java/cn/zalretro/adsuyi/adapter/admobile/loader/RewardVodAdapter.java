/*
 * Wraps reward-video ads from the admsdk client for the ADSuyi reward listener. createAdInfo turns
 * each loaded native ad into a RewardVodAdInfo, and handleAdList hands the first one to the
 * listener as both received and cached. The requested ad count and the video flag come from
 * constructor arguments and are read back through getAdCount and isVideoMode.
 */
package cn.zalretro.adsuyi.adapter.admobile.loader;

import admsdk.library.ad.model.IAdmNativeAd;
import admsdk.library.ad.model.IAdmNativeRewardAd;

import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;
import cn.zalretro.adsuyi.ad.listener.ADSuyiRewardVodAdListener;
import cn.zalretro.adsuyi.adapter.admobile.data.RewardVodAdInfo;
import cn.zalretro.adsuyi.util.ADSuyiLogUtil;

import java.util.List;

public class RewardVodAdapter extends FullScreenAdapter {
    public int rewardNum;
    public boolean videoMode;

    public RewardVodAdapter(int adMode, String platformPosId, boolean jumpDirectly, boolean voiceControl, String omID,
                            int rewardNum, ADSuyiRewardVodAdListener listener) {
        super(platformPosId, 1, jumpDirectly, voiceControl, omID, "rewardvod", listener);
        this.rewardNum = rewardNum;
        // Only an adMode of 2 turns video mode on; any other value leaves it false.
        this.videoMode = 2 == adMode;
    }

    @Override
    public ADSuyiAdInfo createAdInfo(IAdmNativeAd nativeAd, String platformPosId) {
        return createRewardAd(nativeAd, platformPosId);
    }

    @Override
    public boolean isVideoMode() {
        return videoMode;
    }

    @Override
    public void handleAdList(List adList) {
        if (null != listener) {
            // Only the first entry is delivered, and an empty list would throw here; onAdReceive
            // and onVideoCache then fire back to back with the same object.
            RewardVodAdInfo vodAdInfo = (RewardVodAdInfo) adList.get(0);
            ((ADSuyiRewardVodAdListener) listener).onAdReceive(vodAdInfo);
            ((ADSuyiRewardVodAdListener) listener).onVideoCache(vodAdInfo);
        }
    }

    @Override
    public int getAdCount() {
        return rewardNum;
    }

    public RewardVodAdInfo createRewardAd(IAdmNativeAd nativeAd, String platformPosId) {
        // Ads that are not reward ads give null after a debug log, so the caller receives null for
        // them.
        if (nativeAd instanceof IAdmNativeRewardAd) {
            RewardVodAdInfo rewardVodAdInfo = new RewardVodAdInfo(platformPosId);
            rewardVodAdInfo.setAdapterAdInfo((IAdmNativeRewardAd) nativeAd);
            rewardVodAdInfo.setAdListener(listener);
            return rewardVodAdInfo;
        }
        ADSuyiLogUtil.d("当前广告对象不是激励视频");
        return null;
    }
}
