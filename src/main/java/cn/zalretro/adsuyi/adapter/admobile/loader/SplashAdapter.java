/*
 * Shows splash ads from the admsdk client inside an ADSuyi splash container. createAdInfo wraps
 * each native ad in a generic AdapterAdInfo, and handleAdList builds a SplashAdView over the first
 * one and shows it. destroy tears the view down again. The container, the auto-show flag and the
 * live view are fields shared between these steps.
 */
package cn.zalretro.adsuyi.adapter.admobile.loader;

import admsdk.library.ad.model.IAdmNativeAd;

import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.ad.widget.ADSuyiSplashAdContainer;
import cn.zalretro.adsuyi.adapter.admobile.data.AdapterAdInfo;
import cn.zalretro.adsuyi.adapter.admobile.widget.SplashAdView;

import java.util.List;

public class SplashAdapter extends FullScreenAdapter {
    public boolean autoShow;
    public ADSuyiSplashAdContainer splashContainer;
    public SplashAdView splashView;

    public SplashAdapter(ADSuyiSplashAdContainer container, boolean autoShow, String platformPosId,
                         boolean jumpDirectly, boolean voiceControl, String omID, ADSuyiSplashAdListener listener) {
        super(platformPosId, 1, jumpDirectly, voiceControl, omID, "splashad", listener);
        splashContainer = container;
        this.autoShow = autoShow;
    }

    @Override
    public ADSuyiAdInfo createAdInfo(IAdmNativeAd nativeAd, String platformPosId) {
        return createSplashAd(nativeAd, platformPosId);
    }

    @Override
    public void destroy() {
        // The listener is cleared before the view is released, so a later handleAdList, which
        // checks the listener, builds no new view.
        listener = null;
        releaseSplashView();
        super.destroy();
    }

    public AdapterAdInfo<ADSuyiSplashAdListener, IAdmNativeAd> createSplashAd(IAdmNativeAd nativeAd, String platformPosId) {
        // Unlike the reward path there is no type check: any native ad is wrapped.
        AdapterAdInfo splashAdInfo = new AdapterAdInfo<>(platformPosId);
        splashAdInfo.setAdapterAdInfo(nativeAd);
        splashAdInfo.setAdListener(listener);
        return splashAdInfo;
    }

    public final void releaseSplashView() {
        // Safe to call twice, because the field is nulled after the first release.
        if (null != splashView) {
            splashView.release();
            splashView = null;
        }
    }

    @Override
    public void handleAdList(List adList) {
        // Without both a container and a listener nothing is shown or reported; only the first
        // list entry is used, and the view is shown before onAdReceive fires.
        if (null != splashContainer && null != listener) {
            AdapterAdInfo<ADSuyiSplashAdListener, IAdmNativeAd> splashAdInfo =
                    (AdapterAdInfo<ADSuyiSplashAdListener, IAdmNativeAd>) adList.get(0);
            splashView = new SplashAdView(splashContainer, splashAdInfo, (ADSuyiSplashAdListener) listener);
            splashView.show(autoShow);
            ((ADSuyiSplashAdListener) listener).onAdReceive(splashAdInfo);
        }
    }
}
