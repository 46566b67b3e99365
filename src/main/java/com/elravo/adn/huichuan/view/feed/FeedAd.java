package com.elravo.adn.huichuan.view.feed;

import android.view.View;
import android.view.ViewGroup;

import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoDownloadListener;

import java.util.List;
import java.util.Map;

/**
 * Interface for feed ads.
 */
public interface FeedAd {

    /**
     * Listener for video ad playback events.
     */
    interface VideoAdListener {
        /**
         * Called when video playback fails.
         */
        void onVideoError(int errorCode, int statusCode);

        /**
         * Called when video ad starts playing.
         */
        void onVideoAdStartPlay();

        /**
         * Called when video ad completed.
         */
        void onVideoAdComplete();

        /**
         * Called when a paused video ad continues playing.
         */
        void onVideoAdContinuePlay();

        /**
         * Called when video ad is paused.
         */
        void onVideoAdPaused();

        /**
         * Called when the video starts loading.
         */
        void onVideoLoad();
    }

    /**
     * Listener for key feed events.
     */
    interface FeedAdInteractionListener {
        /**
         * Called when the ad view is shown.
         */
        void onAdShow(FeedAd feedAd);

        /**
         * Called when the ad view is clicked.
         */
        void onAdClicked(View view, String desc, FeedAd media);

        /**
         * Called when the creative view is clicked.
         */
        void onAdCreativeClick(View view, String desc, FeedAd media);
    }

    /**
     * Registers the views for interaction.
     */
    void registerViewForInteraction(ViewGroup feedContainer, List<View> clickViews, List<View> creativeViews, FeedAdInteractionListener feedAdInteractionListener);

    /**
     * Sets video lifecycle listener.
     */
    void setVideoAdListener(VideoAdListener listener);

    /**
     * Registers a listener for download events of reward video content in this ad.
     */
    void bindRewardVideoListener(RewardVideoDownloadListener downloadListener);

    /**
     * Returns the related ad items bundled with this ad.
     */
    List<FeedAdItem> getRelatedAds();

    FeedAdItem getRelatedAd();

    /**
     * Extra key-value data carried with the ad.
     */
    Map<String, Object> getExtras();

    String getTitle();

    String getDescription();

    String getImageUrl();

    String getIconUrl();

    String getButtonText();

    String getSource();

    /**
     * Identifier of the platform that supplied this ad.
     */
    int getPlatformId();

    int getAdType();

    String getVideoUrl();

    String getActionText();

    int getAdStyle();

    /**
     * Returns the view that renders this ad.
     */
    View getAdView();

}
