/*
 * A banner view that loads image ads from the admsdk client and renders each one as HTML in a
 * clickable web view. The constructor sizes the client, builds the views and starts the first load
 * through onRefresh. Each successful load replaces the current ad info, loads its image and passes
 * the views to refreshView with an expose checker that calls back onExpose. Clicks and exposures
 * go both to the native ad and to the banner listener, and release clears the listeners before
 * freeing the client and views.
 */
package cn.zalretro.adsuyi.adapter.admobile.widget;

import admsdk.library.ad.IAdmobileAdClient;
import admsdk.library.ad.listener.AdLoadListener;
import admsdk.library.ad.model.IAdmNativeAd;
import admsdk.library.business.AdmobileAdClient;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zalretro.adsuyi.ad.entity.ADSuyiAdSize;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.expose.ADSuyiExposeChecker;
import cn.zalretro.adsuyi.ad.expose.ADSuyiExposeListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiBannerAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSingleClickListener;
import cn.zalretro.adsuyi.ad.widget.ADSuyiBannerAdContainer;
import cn.zalretro.adsuyi.ad.widget.ADSuyiWebClickView;
import cn.zalretro.adsuyi.ad.widget.ADSuyiWebView;
import cn.zalretro.adsuyi.adapter.admobile.R;
import cn.zalretro.adsuyi.adapter.admobile.data.AdapterAdInfo;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

public class BannerAdView extends ADSuyiBannerAdContainer implements ADSuyiExposeListener {
    public IAdmobileAdClient adClient;
    public ADSuyiWebClickView clickView;
    public AdapterAdInfo<ADSuyiBannerAdListener, IAdmNativeAd> adInfo;
    public ADSuyiBannerAdListener bannerListener;
    public String platformPosId, omID;
    public boolean jumpDirectly, voiceControl;
    public ImageView closeView;

    public BannerAdView(Context context, String platformPosId, boolean jumpDirectly, boolean voiceControl, String omID,
                        long refreshIntervalSeconds, ADSuyiAdSize adSize, ADSuyiBannerAdListener listener) {
        super(context, refreshIntervalSeconds, adSize);
        adClient = AdmobileAdClient.getInstance().getAdmobileAdClient();
        this.platformPosId = platformPosId;
        this.jumpDirectly = jumpDirectly;
        this.voiceControl = voiceControl;
        this.omID = omID;
        this.bannerListener = listener;
        // A null size is passed to the client as 0 by 0.
        adClient.setAdSize(null == adSize ? 0 : adSize.getWidth(), null == adSize ? 0 : adSize.getHeight());
        initViews();
        // The first load starts only after initViews, because onSuccess does nothing while
        // clickView is null.
        onRefresh();
    }

    private void initViews() {
        clickView = new ADSuyiWebClickView(getContext(), R.drawable.adsuyi_admobile_platform_icon, false);
        clickView.getClickView().setOnClickListener(new ADSuyiSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A click is reported to the native ad first, then to the listener as an exposure
                // followed by a click; with no ad loaded yet the listener hears nothing.
                if (null != v && null != adInfo && null != adInfo.getAdapterAdInfo()) {
                    adInfo.getAdapterAdInfo().adClick(v);
                }
                if (null != bannerListener && null != adInfo) {
                    bannerListener.onAdExpose(adInfo);
                    bannerListener.onAdClick(adInfo);
                }
            }
        });
        addView(clickView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        closeView = ADSuyiViewUtil.getDefaultCloseView(getContext());
        closeView.setOnClickListener(new ADSuyiSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The close button only reports onAdClose; it is handed to refreshView after each
                // successful load.
                if (null != bannerListener && null != adInfo) {
                    bannerListener.onAdClose(adInfo);
                }
            }
        });
    }

    private void releaseAdInfo() {
        if (null != adInfo) {
            adInfo.release();
            adInfo = null;
        }
    }

    public AdLoadListener loadListener = new AdLoadListener() {
        @Override
        public void onFailed(String msg) {
            // Failures are reported with code -10002 and the SDK message appended; after release
            // the listener is null and the failure is dropped.
            if (null != bannerListener) {
                bannerListener.onAdFailed(ADSuyiError.createErrorDesc("admobile", platformPosId,
                        -10002,
                        "广告获取失败, 数据为空, " + msg));
            }
        }

        @Override
        public void onSuccess(IAdmNativeAd ad) {
            // Results that arrive after release, when clickView or bannerListener is null, are
            // ignored.
            if (null != clickView && null != clickView.getClickView() && null != clickView.getAdSuyiWebView() && null != ad) {
                if (null != bannerListener) {
                    // A refresh replaces the previous ad info, which is released first so only one
                    // is held at a time.
                    releaseAdInfo();
                    adInfo = new AdapterAdInfo<>(platformPosId);
                    adInfo.setAdapterAdInfo(ad);
                    adInfo.setAdListener(bannerListener);
                    bannerListener.onAdReceive(adInfo);
                    clickView.setBackgroundColor(Color.WHITE);
                    // readyTouch, adClick and adExposure all receive the same inner click view.
                    adInfo.getAdapterAdInfo().readyTouch(clickView.getClickView());
                    clickView.getAdSuyiWebView().loadHtml(ADSuyiWebView.getImageHtml(ad.getImageUrl(), 0));
                    // Each load creates a new expose checker that reports back through onExpose of
                    // this view.
                    refreshView(clickView, closeView, new ADSuyiExposeChecker(BannerAdView.this));
                    clickView.addTargetView();
                }
            }
        }
    };

    @Override
    public void onExpose() {
        // Exposure goes to the native ad against the click view and then to the listener; each
        // half runs only while its objects still exist.
        if (null != clickView && null != clickView.getClickView() && null != adInfo && null != adInfo.getAdapterAdInfo()) {
            adInfo.getAdapterAdInfo().adExposure(clickView.getClickView());
        }
        if (null != bannerListener && null != adInfo) {
            bannerListener.onAdExpose(adInfo);
        }
    }

    @Override
    public void onRefresh() {
        if (null != adClient && null != loadListener) {
            String sceneId = this.omID;
            // omID is passed as the scene id and the ad type is fixed to BANNER; after release,
            // adClient and loadListener are null, so refreshes do nothing.
            adClient.loadAd(jumpDirectly, voiceControl, "BANNER", platformPosId, sceneId, loadListener);
        }
    }

    @Override
    public void release() {
        // The listeners are cleared first, so a load still in flight reaches onSuccess or onFailed
        // with a null banner listener and is dropped.
        loadListener = null;
        bannerListener = null;
        releaseAdInfo();
        if (null != adClient) {
            adClient.release();
            adClient = null;
        }
        if (null != clickView) {
            clickView.release();
            clickView = null;
        }
        ADSuyiViewUtil.removeSelfFromParent(this);
        this.removeAllViews();
        super.release();
    }
}
