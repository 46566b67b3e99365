/*
 * Initialises the ad SDK with the configured app id, then shows a splash ad in a given container
 * and moves to HomeMenuActivity when the ad closes or fails. Because initialisation happens in the
 * constructor, each instance initialises the SDK before any of its ads can load.
 */
package app.map.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zalretro.adsuyi.ADSuyiSdk;
import cn.zalretro.adsuyi.ad.ADSuyiSplashAd;
import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.config.ADSuyiInitConfig;
import cn.welbero.measurement_speed.HomeMenuActivity;

public class SplashAdManager {
    public Activity activity;
    public Context context;
    public String appId = "YOUR_APP_ID";
    public String posId = "YOUR_SPLASH_POS_ID";

    public SplashAdManager(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        ADSuyiSdk.getInstance().init(context, new ADSuyiInitConfig.Builder()
                .appId(appId)
                .debug(false)
                .agreePrivacyStrategy(true)
                .isCanUseOaid(true)
                .filterThirdQuestion(true)
                .build());
    }

    /**
     * finish removes the splash activity, so pressing back from the home screen does not return to
     * it.
     */
    public final void navigateHome() {
        activity.startActivity(new Intent(activity, HomeMenuActivity.class));
        activity.finish();
    }

    public void loadSplashAd(FrameLayout adContainer, TextView skipView) {
        ADSuyiSplashAd splashAd = new ADSuyiSplashAd(activity, adContainer);
        splashAd.setImmersive(false);
        // The skip view is handed to the SDK here but is made visible only in onAdReceive.
        splashAd.setSkipView(skipView, 5000);
        splashAd.setListener(new ADSuyiSplashAdListener() {

            @Override
            public void onAdReceive(ADSuyiAdInfo adInfo) {
                // The skip view is revealed only after an ad has arrived, so no skip control shows
                // when loading fails.
                skipView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdExpose(ADSuyiAdInfo adInfo) {

            }

            @Override
            public void onAdClick(ADSuyiAdInfo adInfo) {

            }

            @Override
            public void onAdClose(ADSuyiAdInfo adInfo) {
                // Home navigation happens only here and in onAdFailed; the skip, click and expose
                // callbacks do nothing.
                navigateHome();
            }

            @Override
            public void onADTick(long tick) {
                // The tick count is shown as seconds after the skip label.
                skipView.setText("跳过" + tick + "s");
            }

            @Override
            public void onAdSkip(ADSuyiAdInfo adInfo) {

            }

            @Override
            public void onAdFailed(ADSuyiError adSuyiError) {
                if (adSuyiError != null) {
                    adSuyiError.toString();
                }
                // A failed load also leads to the home screen.
                navigateHome();
            }


        });
        splashAd.loadAd(posId);
    }
}
