/*
 * Wraps one splash ad from the network's client for the SDK's banner-style flow. fetchPrice and
 * loadAd share request, which keeps the first returned ad in splashAd, so whichever runs first
 * loads it and the other reuses it. show needs no Activity: it puts the ad into the given
 * container. It then maps the client's callbacks to the SDK's show, click, close and event reports
 * for the adapter current at show time.
 */
package com.elravo.sdk.business.adn;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.adn.huichuan.api.SplashAdNative;
import com.elravo.adn.huichuan.view.splash.SplashAd2;
import com.elravo.adn.huichuan.view.splash.SplashAdListener;
import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.bidding.BiddingHandler;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.business.fetchad.BidListener;

import java.util.List;

/**
 * A splash ad of ad network 1: loaded through the client's SplashAdNative and shown in the
 * container the app gives; skip closes it, the countdown's end is the end-of-play event 4.
 */
public final class HcSplashHandler extends BannerAdProduct {

    /**
     * Null until a load succeeds; isReadyForShowImpl and show both depend on it.
     */
    @Nullable
    private SplashAd2 splashAd;

    public HcSplashHandler(@NonNull AdnConfig adnConfig, @NonNull AdTask adTask) {
        super(adnConfig, adTask);
    }

    @Override
    public void checkoutAdnSdkBuildIn() {
        HcAdns.setUp(context);
    }

    @Override
    public boolean isReadyForShowImpl() {
        return splashAd != null;
    }

    @Override
    public void fetchPrice(@Nullable BiddingHandler biddingCallBack) {
        super.fetchPrice(biddingCallBack);
        // An ad already loaded is priced at once; otherwise a load with forPrice true reports the
        // price once the ad comes.
        if (HcAdns.priceFromAd(this)) {
            if (splashAd != null) {
                onPriceReceive(HcAdns.price(this, splashAd.data));
            } else {
                request(true);
            }
        }
    }

    @Override
    public void loadAd(BidListener callback) {
        super.loadAd(callback);
        if (splashAd != null) {
            onAdReceive();
        } else {
            request(false);
        }
    }

    private void request(final boolean forPrice) {
        checkoutAdnSdkBuildIn();
        reportAdRequest();
        new SplashAdNative(context).loadAd(HcAdns.options(this), new SplashAdListener() {
            @Override
            public void onAdLoaded(List<SplashAd2> ads) {
                if (ads.isEmpty()) {
                    // An answer with no ads is treated as no fill.
                    HcAdns.fail(HcSplashHandler.this, AdError.NO_FILL, forPrice);
                    return;
                }
                splashAd = ads.get(0);
                // Only the first ad is kept, and its id and price go into the product before the
                // price is reported.
                buildProduct(splashAd.data.adId, splashAd.data.price, 0, null, null, false, -1, false);
                if (forPrice) {
                    onPriceReceive(HcAdns.price(HcSplashHandler.this, splashAd.data));
                }
            }

            @Override
            public void onError(int code, String message) {
                HcAdns.fail(HcSplashHandler.this, HcAdns.error(code, message), forPrice);
            }
        });
    }

    @Override
    public void show(ViewGroup container) {
        // The adapter is captured now, so later callbacks still report to the one this show used.
        final AdnAdapterBase shown = adapter;
        if (splashAd == null || shown == null) {
            return;
        }
        splashAd.setInteractionListener(new SplashAd2.InteractionListener() {
            @Override
            public void onAdShow() {
                shown.onShowStart();
                sendShowCallBack(shown);
            }

            @Override
            public void onAdClicked() {
                sendClickCallBack(shown);
            }

            @Override
            public void onAdSkip() {
                // A skip is the only callback that closes the ad through the adapter; the
                // countdown's end only sends event 4.
                shown.onAdClose();
            }

            @Override
            public void onAdTimeOver() {
                sendAdEventCallBack(shown, 4, null);
            }
        });
        splashAd.show(container);
    }

    @Override
    public void destroy() {
        if (splashAd != null) {
            splashAd.destroy();
        }
    }
}
