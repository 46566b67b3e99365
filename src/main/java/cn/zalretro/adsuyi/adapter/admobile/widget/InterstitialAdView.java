/*
 * Draws one interstitial ad as a portrait frame. The frame holds a video view when the native ad
 * is a video ad, and otherwise its image loaded as HTML in a web view, with a transparent overlay
 * on top that takes clicks and is watched for exposure. The constructor builds the views first and
 * then fixes maxWidth from the screen, which onMeasure uses to size the frame. Clicks and
 * exposures go to the native ad and then to the listener. The close action is supplied through
 * setCloseClickListener, and release drops the ad, listener, checker and web view.
 */
package cn.zalretro.adsuyi.adapter.admobile.widget;

import admsdk.library.ad.model.IAdmNativeAd;
import admsdk.library.ad.model.IAdmNativeVideoAd;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zalretro.adsuyi.ad.expose.ADSuyiExposeChecker;
import cn.zalretro.adsuyi.ad.expose.ADSuyiExposeListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiInterstitialAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSingleClickListener;
import cn.zalretro.adsuyi.ad.widget.ADSuyiWebView;
import cn.zalretro.adsuyi.adapter.admobile.data.InterstitialAdInfo;
import cn.zalretro.adsuyi.util.ADSuyiDisplayUtil;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

public class InterstitialAdView extends RelativeLayout {
    public InterstitialAdInfo adInfo;
    public FrameLayout container;
    public ADSuyiWebView webView;
    public ADSuyiInterstitialAdListener listener;
    public ImageView closeView;
    public ADSuyiExposeChecker exposeChecker;
    public int maxWidth;

    public InterstitialAdView(Context context, InterstitialAdInfo adInfo, ADSuyiInterstitialAdListener listener) {
        super(context);
        this.adInfo = adInfo;
        this.listener = listener;
        initAdView();
        // Example: a 1080 by 1920 screen at density 3 gives 1080 - 192 = 888 pixels, so maxWidth
        // is 888 in portrait and 888 * 9 / 16 = 499 in landscape after integer division.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // shorter screen side minus a 64dp margin, narrowed to 9:16 in landscape
        int screenWidth = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) - 64 * metrics.density);
        if (ADSuyiDisplayUtil.activityIsLandscape(context)) {
            maxWidth = screenWidth * 9 / 16;
        } else {
            maxWidth = screenWidth;
        }
    }

    public final void initAdView() {
        // Without an ad info or native ad nothing is built, leaving container, closeView and
        // exposeChecker null.
        if (null != adInfo && null != adInfo.getAdapterAdInfo()) {
            IAdmNativeAd admNativeAd = adInfo.getAdapterAdInfo();
            // Both the video flag and the video type must hold for the video path; otherwise the
            // image path is taken.
            if (admNativeAd.isVideo() && admNativeAd instanceof IAdmNativeVideoAd) {
                IAdmNativeVideoAd nativeVideoAd = (IAdmNativeVideoAd) admNativeAd;
                View videoView = nativeVideoAd.getAdView(getContext());
                if (null != videoView) {
                    // The video view may already have a parent, and Android refuses to add a view
                    // that has one.
                    ADSuyiViewUtil.removeSelfFromParent(videoView);
                    LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    videoParams.addRule(CENTER_IN_PARENT);
                    addView(videoView, videoParams);
                }
            } else {
                webView = new ADSuyiWebView(getContext().getApplicationContext());
                webView.loadHtml(ADSuyiWebView.getImageHtml(admNativeAd.getImageUrl(), 0));
                LayoutParams webParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(webView, webParams);
            }
            // The overlay is added after the ad view, so it is drawn above it and receives the
            // touches.
            container = new FrameLayout(getContext());
            container.setBackgroundColor(Color.TRANSPARENT);
            container.setOnClickListener(new ADSuyiSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (null != adInfo) {
                        if (null != adInfo.getAdapterAdInfo() && null != container) {
                            // A click reaches the native ad first, then the listener as an
                            // exposure followed by a click.
                            adInfo.getAdapterAdInfo().adClick(container);
                        }
                        if (null != listener) {
                            listener.onAdExpose(adInfo);
                            listener.onAdClick(adInfo);
                        }
                    }
                }
            });
            addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ADSuyiViewUtil.addDefaultAdTargetView(adInfo.getPlatformIcon(), this);
            closeView = ADSuyiViewUtil.getDefaultCloseView(getContext());
            ADSuyiViewUtil.addDefaultCloseIcon(closeView, this);
            admNativeAd.readyTouch(container);
            // Any earlier checker is released so a second call does not leave the old one running.
            releaseExposeChecker();
            exposeChecker = new ADSuyiExposeChecker(new ADSuyiExposeListener() {
                @Override
                public void onExpose() {
                    if (null != adInfo) {
                        if (null != adInfo.getAdapterAdInfo() && null != container) {
                            adInfo.getAdapterAdInfo().adExposure(container);
                        }
                        if (null != listener) {
                            listener.onAdExpose(adInfo);
                        }
                    }
                }
            });
            // Exposure is checked on the overlay, which covers the whole ad.
            exposeChecker.startExposeCheck(container);
        }
    }

    public final void releaseWebView() {
        if (null != webView) {
            webView.destroyWebView(true);
            webView = null;
        }
    }

    public final void releaseExposeChecker() {
        if (null != exposeChecker) {
            exposeChecker.releaseExposeCheck();
            exposeChecker = null;
        }
    }

    // lays the ad out as a 9:16 portrait frame no wider than maxWidth
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec's size for AT_MOST and EXACTLY but 0 for UNSPECIFIED,
        // which then yields a 0 by 0 frame.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        childWidthSize = Math.min(maxWidth, childWidthSize);
        // Example: a 1080 pixel parent with maxWidth 888 gives a child width of 888 and a height
        // of 888 * 16 / 9 = 1578 after integer division.
        int childHeightSize = childWidthSize * 16 / 9;
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
        // super.onMeasure overwrites the size set above with these exact specs, so the view itself
        // takes the clamped frame.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCloseClickListener(OnClickListener listener) {
        // Before initAdView has built the close view, this call has no effect.
        if (null != closeView) {
            closeView.setOnClickListener(listener);
        }
    }

    public void release() {
        // Clearing adInfo and listener turns later clicks and exposure callbacks into no-ops; the
        // child views stay attached.
        adInfo = null;
        listener = null;
        releaseExposeChecker();
        releaseWebView();
    }
}
