/*
 * Wraps one reward video ad from the network's client for the SDK's full-screen flow. fetchPrice
 * (when HcAdns.priceFromAd allows it) and loadAd both go through request, which keeps the first
 * returned ad in rewardAd. Whichever of the two loads the ad first, the other reuses it. show
 * attaches listeners that turn the client's callbacks into the SDK's show, click, event and close
 * reports for the adapter current at show time. destroy, resume and pause reach the ad only once
 * it is loaded.
 */
package com.elravo.sdk.business.adn;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.adn.huichuan.api.RewardVideoAdNative;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAdListener;
import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.bidding.BiddingHandler;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.business.fetchad.BidListener;

import java.util.List;

/**
 * A reward video ad of ad network 1: loaded through the client's RewardVideoAdNative and shown
 * over the task's Activity; watching to the end is the events 4 (end of play) and 3 (rewarded).
 */
public final class HcRewardHandler extends FullScreenAdProduct {

    /**
     * Set only by a successful load; while it is null, isReadyForShowImpl is false and show does
     * nothing.
     */
    @Nullable
    private RewardVideoAd rewardAd;

    public HcRewardHandler(@NonNull AdnConfig adnConfig, @NonNull AdTask adTask) {
        super(adnConfig, adTask);
    }

    @Override
    public void checkoutAdnSdkBuildIn() {
        HcAdns.setUp(context);
    }

    @Override
    public boolean isReadyForShowImpl() {
        return rewardAd != null;
    }

    @Override
    public void fetchPrice(@Nullable BiddingHandler biddingCallBack) {
        super.fetchPrice(biddingCallBack);
        // This runs only when HcAdns.priceFromAd says the price comes from the ad itself. An ad
        // already loaded is priced at once; otherwise a load with forPrice true reports the price
        // when the ad arrives.
        if (HcAdns.priceFromAd(this)) {
            if (rewardAd != null) {
                onPriceReceive(HcAdns.price(this, rewardAd.data));
            } else {
                request(true);
            }
        }
    }

    @Override
    public void loadAd(BidListener callback) {
        super.loadAd(callback);
        // An ad already loaded by a price fetch is reused instead of being requested again.
        if (rewardAd != null) {
            onAdReceive();
        } else {
            request(false);
        }
    }

    private void request(final boolean forPrice) {
        checkoutAdnSdkBuildIn();
        reportAdRequest();
        new RewardVideoAdNative().loadAd(HcAdns.options(this), new RewardVideoAdListener() {
            @Override
            public void onAdLoaded(List<RewardVideoAd> ads) {
                if (ads.isEmpty()) {
                    // An empty list counts as no fill, and forPrice tells HcAdns.fail which path
                    // to fail.
                    HcAdns.fail(HcRewardHandler.this, AdError.NO_FILL, forPrice);
                    return;
                }
                // Only the first ad is kept, and its id and price build the product before any
                // price is reported.
                rewardAd = ads.get(0);
                buildProduct(rewardAd.data.adId, rewardAd.data.price, 0, null, false);
                if (forPrice) {
                    onPriceReceive(HcAdns.price(HcRewardHandler.this, rewardAd.data));
                }
            }

            @Override
            public void onError(int code, String message) {
                HcAdns.fail(HcRewardHandler.this, HcAdns.error(code, message), forPrice);
            }
        });
    }

    /**
     * Needs the Activity the task was started with.
     */
    @Override
    public void show() {
        // The adapter is kept in a final local, so every listener reports to the adapter of this
        // show even if the field changes later.
        final AdnAdapterBase shown = adapter;
        Activity activity = engine.activityRef == null ? null : engine.activityRef.get();
        // Without an ad, an adapter or a live Activity, the call returns without showing or
        // reporting anything.
        if (rewardAd == null || shown == null || activity == null) {
            return;
        }
        rewardAd.setInteractionListener(new RewardVideoAd.InteractionListener() {
            @Override
            public void onAdShow() {
                shown.onShowStart();
                sendShowCallBack(shown);
            }

            @Override
            public void onAdClick() {
                sendClickCallBack(shown);
            }

            @Override
            public void onVideoComplete() {
                // End of play is sent before the reward event, so event 4 always comes before
                // event 3.
                sendAdEventCallBack(shown, 4, null);
                sendAdEventCallBack(shown, 3, null);
            }

            @Override
            public void onAdClose() {
                shown.onAdClose();
            }
        });
        rewardAd.setDownloadListener(HcAdns.downloadEvents(this, shown));
        rewardAd.show(activity);
    }

    @Override
    public void destroy() {
        if (rewardAd != null) {
            rewardAd.close();
        }
    }

    @Override
    public void resume() {
        if (rewardAd != null) {
            rewardAd.resume();
        }
    }

    @Override
    public void pause() {
        if (rewardAd != null) {
            rewardAd.pause();
        }
    }
}
