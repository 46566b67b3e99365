/*
 * Adapts the client's feed ads to the SDK's native ad handler. A price request or a load triggers
 * one FeedAdLoader request; its first ad is kept in feedAd and wrapped in a NativeAdAdapter built
 * from the ad's fields. Later price and load calls reuse it instead of requesting again.
 * Registering views binds the client's impression, click, video and download callbacks to that
 * adapter. The icon, media and playback methods delegate to the client's views, and unregister
 * removes the click listeners and the impression view again.
 */
package com.elravo.sdk.business.adn;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.adn.huichuan.api.FeedAdLoader;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.view.feed.FeedAd;
import com.elravo.adn.huichuan.view.feed.FeedAdItem;
import com.elravo.adn.huichuan.view.feed.FeedAdListener;
import com.elravo.adn.huichuan.view.feed.FeedVideoView;
import com.elravo.adn.huichuan.view.feed.event.ImpressionView;
import com.elravo.adn.huichuan.view.feed.event.ViewInteractionHandler;
import com.elravo.adn.huichuan.view.ui.widget.HCNetImageView;
import com.elravo.api.AdError;
import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.ad.BaseMediaView;
import com.elravo.sdk.business.ad.NativeIconView;
import com.elravo.sdk.business.ad.SdkAssets;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.adn.adapter.NativeAdAdapter;
import com.elravo.sdk.business.bidding.BiddingHandler;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.business.fetchad.BidListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A native ad of ad network 1: loaded through the client's FeedAdLoader; the app renders its
 * assets, and the client's feed ad binds the registered views for impressions and clicks and
 * supplies the media (picture or video) and icon views.
 */
public final class HcNativeHandler extends NativeAdProduct {

    @Nullable
    private FeedAdItem feedAd;
    @Nullable
    private HCNetImageView iconView;
    @Nullable
    private ViewGroup registeredContainer;
    @Nullable
    private List<View> clickViews;
    @Nullable
    private List<View> creativeViews;

    public HcNativeHandler(@NonNull AdnConfig adnConfig, @NonNull AdTask adTask) {
        super(adnConfig, adTask);
    }

    @Override
    public void checkoutAdnSdkBuildIn() {
        // Runs before every request, so the client always has its context set.
        HcAdns.setUp(context);
    }

    @Override
    public void fetchPrice(@Nullable BiddingHandler biddingCallBack) {
        // The base class sees the bidding callback first; the code below only answers for bid type
        // 1.
        super.fetchPrice(biddingCallBack);
        if (HcAdns.priceFromAd(this)) {
            if (feedAd != null) {
                // The ad is already loaded, so its price is reported at once.
                onPriceReceive(HcAdns.price(this, feedAd.data));
            } else {
                // With no ad yet, the price can only come from loading the ad.
                request(true);
            }
        }
    }

    @Override
    public void loadAd(BidListener callback) {
        // The base class receives the callback before any result can arrive.
        super.loadAd(callback);
        if (feedAd != null) {
            // An ad loaded earlier for the price is reported as loaded without a second request.
            onAdReceive();
        } else {
            request(false);
        }
    }

    /**
     * forPrice picks the failure path in HcAdns.fail and whether the price is reported after
     * success.
     */
    private void request(final boolean forPrice) {
        checkoutAdnSdkBuildIn();
        // The request is reported before the client load starts.
        reportAdRequest();
        new FeedAdLoader().load(HcAdns.options(this), new FeedAdListener() {
            @Override
            public void onAdLoaded(List<FeedAdItem> ads) {
                // An empty result counts as a no fill, not as a client error.
                if (ads.isEmpty()) {
                    HcAdns.fail(HcNativeHandler.this, AdError.NO_FILL, forPrice);
                    return;
                }
                // Only the first ad is kept; any others in the list are dropped.
                feedAd = ads.get(0);
                adapter = new NativeAdAdapter(buildProduct(feedAd.data), HcNativeHandler.this, engine);
                // The adapter is kept in the adapters list as well as the adapter field.
                adapters.add(adapter);
                // The ad is reported as received before the price, so a price load leaves a ready
                // ad behind.
                onAdReceive();
                if (forPrice) {
                    onPriceReceive(HcAdns.price(HcNativeHandler.this, feedAd.data));
                }
            }

            @Override
            public void onError(int code, String message) {
                HcAdns.fail(HcNativeHandler.this, HcAdns.error(code, message), forPrice);
            }
        });
    }

    private AdProduct buildProduct(AdData data) {
        // Copies the client's AdData fields into the SDK's product keys.
        AdProduct product = createBaseAdnProduct();
        product.setValue(AdProduct.ASSET_ID_KEY, data.adId);
        product.setValue(AdProduct.PRICE_KEY, data.price);
        product.setValue(AdProduct.TITLE_KEY, data.title);
        product.setValue(AdProduct.DESCRIPTION_KEY, data.description);
        product.setValue(AdProduct.CALL_TO_ACTION_KEY, data.buttonText);
        product.setValue(AdProduct.SOURCE_KEY, data.source);
        product.setValue(AdProduct.ICON_KEY, new SdkAssets.Image(data.iconUrl, -1, -1));
        // The single image URL becomes a one-item cover list.
        product.setValue(AdProduct.COVERS_KEY, Collections.singletonList(new SdkAssets.Image(data.imageUrl, -1, -1)));
        // Only the video style sets a video URL; other ads have VIDEO_KEY false and no URL.
        boolean video = data.adStyle == AdData.STYLE_VIDEO;
        product.setValue(AdProduct.VIDEO_KEY, video);
        if (video) {
            product.setValue(AdProduct.VIDEO_URL_KEY, data.videoUrl);
        }
        return product;
    }

    /**
     * Impressions and clicks of the client's feed ad become the adapter's show and click; its
     * video events the events 1, 4, 8 and 9; a click's app download the events 5 to 7.
     */
    private void register(ViewGroup container, List<View> clicks, @Nullable List<View> creatives) {
        // The adapter is captured now, so callbacks from this registration always go to the
        // adapter that existed when the views were registered.
        final AdnAdapterBase shown = adapter;
        // Before a load, or with no container, registration does nothing and the views stay
        // unbound.
        if (feedAd == null || shown == null || container == null) {
            return;
        }
        registeredContainer = container;
        clickViews = clicks;
        creativeViews = creatives;
        feedAd.bindRewardVideoListener(HcAdns.downloadEvents(this, shown));
        // Start, complete, continue and pause map to events 1, 4, 9 and 8; video errors and the
        // load callback send nothing.
        feedAd.setVideoAdListener(new FeedAd.VideoAdListener() {
            @Override
            public void onVideoError(int errorCode, int statusCode) {
            }

            @Override
            public void onVideoAdStartPlay() {
                sendAdEventCallBack(shown, 1, null);
            }

            @Override
            public void onVideoAdComplete() {
                sendAdEventCallBack(shown, 4, null);
            }

            @Override
            public void onVideoAdContinuePlay() {
                sendAdEventCallBack(shown, 9, null);
            }

            @Override
            public void onVideoAdPaused() {
                sendAdEventCallBack(shown, 8, null);
            }

            @Override
            public void onVideoLoad() {
            }
        });
        // Both a normal click and a creative click report the same click to the adapter.
        feedAd.registerViewForInteraction(container, clicks, creatives, new FeedAd.FeedAdInteractionListener() {
            @Override
            public void onAdShow(FeedAd ad) {
                sendShowCallBack(shown);
            }

            @Override
            public void onAdClicked(View view, String desc, FeedAd ad) {
                sendClickCallBack(shown);
            }

            @Override
            public void onAdCreativeClick(View view, String desc, FeedAd ad) {
                sendClickCallBack(shown);
            }
        });
    }

    @Override
    public void registerViewForInteraction(ViewGroup adContainer, BaseMediaView mediaView, NativeIconView iconView,
                                           View... views) {
        // The media and icon views passed in are not used; every given view becomes a click view
        // and there are no creative views.
        register(adContainer, Arrays.asList(views), null);
    }

    @Override
    public void registerViewForInteraction(ViewGroup adContainer, @NonNull List<View> clicks, @Nullable List<View> creatives) {
        register(adContainer, clicks, creatives);
    }

    @Override
    public void registerViewForInteraction(ViewGroup adContainer, View... views) {
        register(adContainer, Arrays.asList(views), null);
    }

    /**
     * The icon view is the client's image view; it loads the ad's icon once the app has placed it.
     */
    @Override
    public View getAdIconView() {
        // Null until an ad has loaded; after that the same view is returned on each call until
        // destroyAdIconView.
        if (iconView == null && feedAd != null) {
            iconView = new HCNetImageView(context);
        }
        return iconView;
    }

    @Override
    public void setNativeAdToAdIconView(View adIconView) {
        // Any other kind of view, or a call before the load, is left untouched.
        if (adIconView instanceof HCNetImageView && feedAd != null) {
            ((HCNetImageView) adIconView).loadUrl(feedAd.getIconUrl());
        }
    }

    @Override
    public void destroyAdIconView(View adIconView) {
        // Only the cached icon view is forgotten; a different view leaves the cache as it is.
        if (adIconView == iconView) {
            iconView = null;
        }
    }

    /**
     * This network shows no ad-choices badge.
     */
    @Nullable
    @Override
    public View getAdChoicesView() {
        return null;
    }

    @Override
    public void setNativeAdToChoiceView(View adChoiceView) {
    }

    /**
     * The client's view of the ad: its picture, or its video player.
     */
    @Nullable
    @Override
    public View getMediaView() {
        // Null before a load; otherwise the client decides whether this is a picture or a video
        // player.
        return feedAd == null ? null : feedAd.getAdView();
    }

    @Override
    public void setNativeAdToMediaView(View mediaView) {
    }

    @Override
    public void destroyMediaView(View mediaView) {
        // Only a video player needs tearing down; a picture view is left as it is.
        if (mediaView instanceof FeedVideoView) {
            FeedVideoView.destroy((FeedVideoView) mediaView);
        }
    }

    @Override
    public void play(View mediaView) {
        if (mediaView instanceof FeedVideoView) {
            // play resumes a paused player instead of starting it over, while replay below
            // restarts playback.
            FeedVideoView.resume((FeedVideoView) mediaView);
        }
    }

    @Override
    public void pause(View mediaView) {
        if (mediaView instanceof FeedVideoView) {
            FeedVideoView.pause((FeedVideoView) mediaView);
        }
    }

    @Override
    public void replay(View mediaView) {
        if (mediaView instanceof FeedVideoView) {
            ((FeedVideoView) mediaView).loadAndPlay();
        }
    }

    /**
     * The client plays its videos muted.
     */
    @Override
    public void setMute(View mediaView, boolean isMute) {
    }

    /**
     * Takes the click listeners off the registered views and stops the impression check.
     */
    @Override
    public void unregister() {
        ImpressionView.setClickListeners(clickViews, null);
        ImpressionView.setClickListeners(creativeViews, null);
        if (registeredContainer != null) {
            // Removing the client's impression view from the container stops impressions from
            // being counted.
            ImpressionView impressionView = ViewInteractionHandler.findImpressionView(registeredContainer);
            if (impressionView != null) {
                registeredContainer.removeView(impressionView);
            }
        }
        // The saved references are cleared, so the handler no longer keeps the app's views.
        registeredContainer = null;
        clickViews = null;
        creativeViews = null;
    }

    @Override
    public void destroy() {
        // Destroy only undoes the registration; the loaded feed ad and the adapter are kept.
        unregister();
    }

    /**
     * Nothing of this network lies over the ad view.
     */
    @Override
    public boolean calculateFriendlyObstructions(View view) {
        // True for every view passed in.
        return true;
    }
}
