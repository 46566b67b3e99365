/*
 * Wraps one AdData for the app. The getters pass AdData fields straight through, a
 * ViewInteractionHandler made in the constructor binds the app's views for impressions and clicks,
 * and getAdView builds one view on first use and keeps it. The video listener is kept in a field,
 * so it reaches the video view whether it is set before or after getAdView. Related ads become new
 * FeedAdItem wrappers on every call.
 */
package com.elravo.adn.huichuan.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elravo.adn.huichuan.api.AdConfig;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.view.feed.event.ViewInteractionHandler;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoDownloadListener;
import com.elravo.adn.huichuan.view.ui.widget.HCNetImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One feed ad: its assets, the view that shows its picture or video, and the binding of the app's
 * views for impressions and clicks.
 */
public final class FeedAdItem implements FeedAd {

    /**
     * The mediation's id of this ad network.
     */
    private static final int PLATFORM_ID = 1;

    /**
     * Public and shared with the interaction handler, so changing its fields changes what every
     * getter returns.
     */
    public final AdData data;
    /**
     * Built with this item and its data, and its downloadListener field is set from
     * bindRewardVideoListener.
     */
    private final ViewInteractionHandler interactionHandler;
    /**
     * Kept so that a listener set before getAdView is handed to the video view when the view is
     * made.
     */
    private VideoAdListener videoAdListener;
    /**
     * Null until getAdView first runs; after that the same view is returned every time.
     */
    private View adView;

    public FeedAdItem(AdData data) {
        this.data = data;
        this.interactionHandler = new ViewInteractionHandler(this, data);
    }

    @Override
    public void registerViewForInteraction(ViewGroup feedContainer, List<View> clickViews, List<View> creativeViews,
                                           FeedAdInteractionListener feedAdInteractionListener) {
        interactionHandler.bindInteraction(feedContainer, clickViews, creativeViews, feedAdInteractionListener);
    }

    @Override
    public void setVideoAdListener(VideoAdListener listener) {
        videoAdListener = listener;
        // Only a video view takes the listener; with an image view, or before any view exists, it
        // is just stored.
        if (adView instanceof FeedVideoView) {
            ((FeedVideoView) adView).setVideoAdListener(listener);
        }
    }

    @Override
    public void bindRewardVideoListener(RewardVideoDownloadListener downloadListener) {
        // Writes the handler's field directly, so null clears it, and the handler reads whatever
        // is there at click time.
        interactionHandler.downloadListener = downloadListener;
    }

    @Override
    public List<FeedAdItem> getRelatedAds() {
        // Builds fresh wrappers on each call, each with its own handler and view, so two calls
        // return different objects; null entries are skipped.
        List<FeedAdItem> items = new ArrayList<>();
        if (data.relatedAds != null) {
            for (AdData related : data.relatedAds) {
                if (related != null) {
                    items.add(new FeedAdItem(related));
                }
            }
        }
        return items;
    }

    /**
     * The first related ad, or null.
     */
    @Override
    public FeedAdItem getRelatedAd() {
        // Builds the whole list only to take its first element.
        List<FeedAdItem> items = getRelatedAds();
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    public Map<String, Object> getExtras() {
        // A new map on each call, so changes by the caller never reach AdData, though the values
        // themselves are shared.
        Map<String, Object> extras = new HashMap<>();
        if (data.extras != null) {
            extras.putAll(data.extras);
        }
        return extras;
    }

    @Override
    public String getTitle() {
        return data.title;
    }

    @Override
    public String getDescription() {
        return data.description;
    }

    @Override
    public String getImageUrl() {
        return data.imageUrl;
    }

    @Override
    public String getIconUrl() {
        return data.iconUrl;
    }

    @Override
    public String getButtonText() {
        return data.buttonText;
    }

    @Override
    public String getSource() {
        return data.source;
    }

    @Override
    public int getPlatformId() {
        return PLATFORM_ID;
    }

    /**
     * AdData.TYPE_LANDING or TYPE_DOWNLOAD.
     */
    @Override
    public int getAdType() {
        return data.adType;
    }

    @Override
    public String getVideoUrl() {
        return data.videoUrl;
    }

    @Override
    public String getActionText() {
        // Same text as getButtonText.
        return data.buttonText;
    }

    /**
     * AdData.STYLE_IMAGE or STYLE_VIDEO.
     */
    @Override
    public int getAdStyle() {
        return data.adStyle;
    }

    /**
     * Made on the first call: a FeedVideoView for a video ad (playing at once on Wi-Fi), else an
     * image view loading the picture.
     */
    @Override
    public View getAdView() {
        if (adView == null) {
            // The view takes its context from AdConfig, not from the app.
            Context context = AdConfig.getContext();
            // A video-style ad without a video URL falls back to the image view.
            if (data.adStyle == AdData.STYLE_VIDEO && !TextUtils.isEmpty(data.videoUrl)) {
                FeedVideoView videoView = new FeedVideoView(context);
                videoView.setAdData(data, data.videoUrl, data.imageUrl);
                videoView.setSize(0, 0);
                // Set before tryLoadOnWifi, so a listener given earlier hears a playback that
                // starts at once.
                videoView.setVideoAdListener(videoAdListener);
                videoView.tryLoadOnWifi();
                adView = videoView;
            } else {
                HCNetImageView imageView = new HCNetImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.loadUrl(data.imageUrl);
                adView = imageView;
            }
        }
        return adView;
    }
}
