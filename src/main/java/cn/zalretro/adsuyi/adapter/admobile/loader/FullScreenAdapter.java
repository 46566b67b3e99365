/*
 * Fans one load out into getAdCount() AdMobile requests that share a single load listener, then
 * gathers the answers. A counter waits until every request has answered; failures only record
 * their message, and successes are wrapped by the subclass's createAdInfo. The combined result
 * goes to handleAdList or to listener.onAdFailed. destroy clears the listener and releases the
 * client.
 */
package cn.zalretro.adsuyi.adapter.admobile.loader;

import admsdk.library.ad.IAdmobileAdClient;
import admsdk.library.ad.listener.AdLoadListener;
import admsdk.library.ad.model.IAdmNativeAd;
import admsdk.library.business.AdmobileAdClient;

import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the full-screen adapters: loadAd asks the AdMobile client for getAdCount() ads of adType;
 * once every request has answered, the ad infos made by createAdInfo go to handleAdList, or the
 * listener gets a failure when none was made.
 */
public abstract class FullScreenAdapter {
    public String platformPosId, omID, adType;
    public int adCount;
    public boolean jumpDirectly, voiceControl;
    public ADSuyiAdListener listener;
    public IAdmobileAdClient adClient;

    public FullScreenAdapter(String platformPosId, int adCount, boolean jumpDirectly, boolean voiceControl,
                             String omID, String adType, ADSuyiAdListener listener) {
        this.platformPosId = platformPosId;
        this.adCount = adCount;
        this.jumpDirectly = jumpDirectly;
        this.voiceControl = voiceControl;
        this.omID = omID;
        this.adType = adType;
        this.listener = listener;
    }

    public abstract ADSuyiAdInfo createAdInfo(IAdmNativeAd nativeAd, String platformPosId);

    public abstract void handleAdList(List adList);

    public boolean isVideoMode() {
        return false;
    }

    public int getAdCount() {
        return adCount;
    }

    public void loadAd() {
        adClient = AdmobileAdClient.getInstance().getAdmobileAdClient();
        // Read once, so the answer target and the number of requests come from the same value.
        // With a count of 0 no request is made and nothing is reported.
        final int count = getAdCount();
        AdLoadListener loadListener = new AdLoadListener() {
            final List<ADSuyiAdInfo> adList = new ArrayList<>();
            String lastError = "";
            // Counts failures and successes alike; the result is reported once, on the count-th
            // answer.
            int answered;

            @Override
            public void onFailed(String msg) {
                lastError = msg;
                answer();
            }

            @Override
            public void onSuccess(IAdmNativeAd ad) {
                // A null ad, or a null from createAdInfo, still counts as an answer but adds
                // nothing to the list.
                ADSuyiAdInfo adInfo = null == ad ? null : createAdInfo(ad, platformPosId);
                if (null != adInfo) {
                    adList.add(adInfo);
                }
                answer();
            }

            private void answer() {
                // Late answers after destroy find no listener.
                if (++answered < count || null == listener) {
                    return;
                }
                // Example: of 3 requests, 2 successes and 1 failure give handleAdList a 2-item
                // list. 3 failures give onAdFailed with code -10002 and the last failure text.
                if (adList.isEmpty()) {
                    listener.onAdFailed(ADSuyiError.createErrorDesc("admobile", platformPosId, -10002,
                            "广告获取失败, 数据为空, " + lastError));
                } else {
                    handleAdList(adList);
                }
            }
        };
        for (int i = 0; i < count; i++) {
            adClient.loadAd(jumpDirectly, voiceControl, adType, platformPosId, omID, loadListener);
        }
    }

    public void destroy() {
        listener = null;
        // The null check lets destroy run before loadAd, or twice.
        if (null != adClient) {
            adClient.release();
            adClient = null;
        }
    }
}
