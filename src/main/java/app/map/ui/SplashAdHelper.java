/*
 * Shows a splash ad through an ad SDK and then moves on to the home screen. The constructor
 * initializes the SDK with the stored app id, so a helper must be constructed before showAd runs.
 * showAd requests an ad for a placement id and displays it in the given container once it has
 * loaded.
 */
package app.map.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import cn.welbero.measurement_speed.HomeMenuActivity;

import com.elravo.api.AdError;
import com.elravo.api.NoahSdk;
import com.elravo.api.SplashAd;

public class SplashAdHelper {
    public Activity activity;
    public Context context;
    public String appId = "YOUR_NOAH_APP_ID";

    public SplashAdHelper(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        NoahSdk.init(activity.getApplication(), appId);
    }

    /**
     * Starts the home screen and then finishes the current activity, so back does not return to
     * the splash.
     */
    public final void openHome() {
        Intent intent = new Intent(activity, HomeMenuActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
    public   void    showAd  (final ViewGroup container, String  posId){
        // A load error, a skip and the time-out lead home; shown and clicked do nothing.
        SplashAd.getAd(activity, container,posId , new SplashAd.AdListener() {
            @Override
            public void onAdLoaded(SplashAd splashAd) {
               // The loaded ad is shown in the same container passed to showAd.
               splashAd.showSplashAd(container);
            }

            @Override
            public void onAdError(AdError adError) {
                skipToHome(SplashAdHelper.this);
            }

            @Override
            public void onAdShown(SplashAd splashAd) {

            }

            @Override
            public void onAdClicked(SplashAd splashAd) {

            }

            @Override
            public void onAdSkip(SplashAd splashAd) {
                skipToHome(SplashAdHelper.this);
            }

            @Override
            public void onAdTimeOver(SplashAd splashAd) {
                skipToHome(SplashAdHelper.this);
            }
        });
    }
    /**
     * Static route to openHome with the helper passed in explicitly; the ad callbacks reach the
     * home screen through it.
     */
    public static void skipToHome(SplashAdHelper helper){
            helper.openHome();
    }

}
