/*
 * Public entry for loading a splash ad. getAd builds a cache-type splash AdTask for the slot and
 * container, and hands it to the engine singleton. The task listener wraps the loaded adapter in a
 * SplashAd. It also installs an AdEventListener that turns the adapter's show, click, close and
 * event callbacks into the app's AdListener calls. The event listener goes on before onAdLoaded,
 * so no event after the load can be missed.
 */
package com.elravo.api;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.ad.AdEventListener;
import com.elravo.sdk.business.ad.BaseSplashAd;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.constant.AdConstants;

/**
 * 开屏广告
 */
public class SplashAd extends BaseSplashAd {

    public interface AdListener {

        void onAdLoaded(SplashAd splashAd);

        void onAdError(AdError adError);

        void onAdShown(SplashAd splashAd);

        void onAdClicked(SplashAd splashAd);

        void onAdSkip(SplashAd splashAd);

        void onAdTimeOver(SplashAd splashAd);
    }

    private SplashAd(@NonNull AdnAdapterBase adapter) {
        super(adapter);
    }

    /**
     * Loads the splash ad of a slot; the listener hears on the main thread. The ad comes from the
     * cache pool when one is ready there, else it is fetched.
     */
    public static void getAd(@NonNull Activity activity, @NonNull ViewGroup container, @NonNull String posId,
                             @NonNull final AdListener listener) {
        AdTask.Builder builder = new AdTask.Builder();
        builder.slotId = posId;
        // cache load
        builder.loadType = AdConstants.LoadType.CACHE;
        // splash
        builder.adType = AdConstants.AdType.SPLASH;
        builder.container = container;
        builder.engine = NoahAdContext.getAdContext();
        builder.activity(activity).listener = new AdTask.TaskListener() {
            @Override
            public void onAdLoaded(AdnAdapterBase adapter) {
                // One SplashAd is made per loaded adapter, and every later callback passes that
                // same object.
                final SplashAd splashAd = new SplashAd(adapter);
                adapter.setListener(new AdEventListener() {
                    @Override
                    public void onAdShown() {
                        listener.onAdShown(splashAd);
                    }

                    @Override
                    public void onAdClicked() {
                        listener.onAdClicked(splashAd);
                    }

                    // Kept per loaded ad, inside its own listener, so one ad's countdown end never
                    // affects another ad's close.
                    private boolean timeOver;

                    // A close before the countdown ends is a skip.
                    @Override
                    public void onAdClosed() {
                        // A close after event 4 reports nothing more, since onAdTimeOver was
                        // already sent.
                        if (!timeOver) {
                            listener.onAdSkip(splashAd);
                        }
                    }

                    // The countdown's end comes as event 4, the end of play.
                    @Override
                    public void onAdEvent(int type, @Nullable Object ext) {
                        if (type == 4) {
                            timeOver = true;
                            listener.onAdTimeOver(splashAd);
                        }
                    }
                });
                listener.onAdLoaded(splashAd);
            }

            @Override
            public void onAdError(AdError adError) {
                listener.onAdError(adError);
            }
        };
        // The task is built only after every field and the listener are set, then queued on the
        // engine singleton.
        AdEngine.EngineHolder.INSTANCE.load(builder.build());
    }
}
