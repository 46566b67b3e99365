/*
 * Specialises the holder to reward ads but keeps the generic listener type, adding nothing beyond
 * the constructor.
 */
package cn.zalretro.adsuyi.adapter.admobile.data;

import admsdk.library.ad.model.IAdmNativeRewardAd;

import cn.zalretro.adsuyi.ad.listener.ADSuyiAdListener;

/**
 * Reward video ad object: wraps one AdMobile reward ad.
 */
public class RewardVodAdInfo extends AdapterAdInfo<ADSuyiAdListener, IAdmNativeRewardAd> {

    public RewardVodAdInfo(String platformPosId) {
        super(platformPosId);
    }
}
