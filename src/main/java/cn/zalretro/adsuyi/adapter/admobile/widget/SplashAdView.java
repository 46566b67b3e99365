/*
 * Builds the splash display for one AdMobile native ad. show loads the ad image into a web click
 * view, passes that view to the ad's readyTouch, and starts an exposure checker that calls back
 * onExpose. Clicks and exposures are each reported first to the AdMobile ad and then to the splash
 * listener. release drops the listener and the ad first, so callbacks arriving later do nothing,
 * then stops the checker and detaches the view.
 */
package cn.zalretro.adsuyi.adapter.admobile.widget;

import admsdk.library.ad.model.IAdmNativeAd;

import android.view.View;

import cn.zalretro.adsuyi.ad.expose.ADSuyiExposeChecker;
import cn.zalretro.adsuyi.ad.expose.ADSuyiExposeListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSingleClickListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.ad.widget.ADSuyiSplashAdContainer;
import cn.zalretro.adsuyi.ad.widget.ADSuyiWebClickView;
import cn.zalretro.adsuyi.ad.widget.ADSuyiWebView;
import cn.zalretro.adsuyi.adapter.admobile.R;
import cn.zalretro.adsuyi.adapter.admobile.data.AdapterAdInfo;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

/**
 * Splash view: shows the ad's image in a web click view filling the splash container and reports
 * its exposure and clicks.
 */
public class SplashAdView implements ADSuyiExposeListener {
    public ADSuyiSplashAdContainer container;
    public AdapterAdInfo<ADSuyiSplashAdListener, IAdmNativeAd> adInfo;
    public ADSuyiSplashAdListener listener;
    public ADSuyiWebClickView clickView;
    public ADSuyiExposeChecker exposeChecker;

    public SplashAdView(ADSuyiSplashAdContainer container, AdapterAdInfo<ADSuyiSplashAdListener, IAdmNativeAd> adInfo,
                        ADSuyiSplashAdListener listener) {
        this.container = container;
        this.adInfo = adInfo;
        this.listener = listener;
    }

    /**
     * Builds the ad view; autoShow puts it in the container at once.
     */
    public void show(boolean autoShow) {
        // Without a container or a loaded ad nothing is built, and no click or exposure callback
        // can follow.
        if (null == container || null == adInfo || null == adInfo.getAdapterAdInfo()) {
            return;
        }
        IAdmNativeAd ad = adInfo.getAdapterAdInfo();
        clickView = new ADSuyiWebClickView(container.getContext(), R.drawable.adsuyi_admobile_platform_icon, false);
        clickView.getClickView().setOnClickListener(new ADSuyiSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (null != v && null != adInfo && null != adInfo.getAdapterAdInfo()) {
                    adInfo.getAdapterAdInfo().adClick(v);
                }
                if (null != listener && null != adInfo) {
                    listener.onAdClick(adInfo);
                }
            }
        });
        clickView.getAdSuyiWebView().loadHtml(ADSuyiWebView.getImageHtml(ad.getImageUrl(), 0));
        ad.readyTouch(clickView.getClickView());
        clickView.addTargetView();
        // With autoShow false the view is built and watched but is not added to the container
        // here.
        if (autoShow) {
            ADSuyiViewUtil.addAdViewToAdContainer(container, clickView);
        }
        // Created only after clickView exists, because the checker is started on that view.
        exposeChecker = new ADSuyiExposeChecker(this);
        exposeChecker.startExposeCheck(clickView);
    }

    @Override
    public void onExpose() {
        // Every reference is checked again, because exposure may arrive after release has cleared
        // them.
        if (null != clickView && null != clickView.getClickView() && null != adInfo && null != adInfo.getAdapterAdInfo()) {
            adInfo.getAdapterAdInfo().adExposure(clickView.getClickView());
        }
        if (null != listener && null != adInfo) {
            listener.onAdExpose(adInfo);
        }
    }

    public void release() {
        listener = null;
        adInfo = null;
        if (null != exposeChecker) {
            exposeChecker.releaseExposeCheck();
            exposeChecker = null;
        }
        if (null != clickView) {
            // Detached from its parent before release, so the container no longer shows it.
            ADSuyiViewUtil.removeSelfFromParent(clickView);
            clickView.release();
            clickView = null;
        }
        container = null;
    }
}
