/*
 * Connects a feed ad to the views the host app supplies. bindInteraction reuses or adds an
 * ImpressionView in the container and removes click listeners from the views of any earlier
 * binding. It then sets new listeners on the click and creative views and installs an impression
 * callback. Clicks build a description from adData and the current downloadListener and pass it to
 * the interaction listener. An impression sends a feedback report and then calls onAdShow.
 */
package com.elravo.adn.huichuan.view.feed.event;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elravo.adn.huichuan.api.AdConfig;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.feedback.FeedbackInfo;
import com.elravo.adn.huichuan.feedback.FeedbackReporter;
import com.elravo.adn.huichuan.utils.WeakProxy;
import com.elravo.adn.huichuan.utils.log.AdLog;
import com.elravo.adn.huichuan.view.AdDescriber;
import com.elravo.adn.huichuan.view.feed.FeedAd;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoDownloadListener;

import java.util.List;

public final class ViewInteractionHandler {

    public static final String TAG = "ViewForInteractionHandler";
    public AdData adData;
    public FeedAd feedAd;
    public RewardVideoDownloadListener downloadListener;

    public ViewInteractionHandler(FeedAd feedAd, AdData adData) {
        this.adData = adData;
        this.feedAd = feedAd;
    }

    private static FeedAd getFeedAd(ViewInteractionHandler handler) {
        return handler.feedAd;
    }

    public void bindInteraction(ViewGroup view, List<View> clickViews, List<View> creativeViews, final FeedAd.FeedAdInteractionListener interactionListener) {
        ImpressionView impressionView = findImpressionView(view);
        // Reusing an existing child keeps repeated binds on the same container from adding a
        // second impression view.
        if (impressionView == null) {
            impressionView = new ImpressionView(AdConfig.getContext(), view);
            // Ad type 1 is passed to the visibility check on every poll.
            impressionView.setAdType(1);
            // Polling starts from onAttachedToWindow, so if the container is already attached it
            // begins now.
            view.addView(impressionView);
        }

        // The previous binding's views lose their listeners before the lists are replaced below.
        // Views that also appear in the new lists get fresh listeners right after.
        ImpressionView.setClickListeners(impressionView.clickViews, null);
        ImpressionView.setClickListeners(impressionView.creativeViews, null);

        impressionView.setRefClickViews(clickViews);
        impressionView.setRefCreativeViews(creativeViews);

        ImpressionView.setClickListeners(clickViews, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description is rebuilt on every click, so it uses the current
                // downloadListener.
                String desc = buildDescription(ViewInteractionHandler.this);
                if (interactionListener != null) {
                    interactionListener.onAdClicked(v, desc, feedAd);
                }
                if (AdConfig.debug) {
                    AdLog.log(TAG);
                }
            }
        });
        ImpressionView.setClickListeners(creativeViews, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String desc = buildDescription(ViewInteractionHandler.this);
                if (interactionListener != null) {
                    interactionListener.onAdCreativeClick(v, desc, feedAd);
                }
                if (AdConfig.debug) {
                    AdLog.log(TAG);
                }
            }
        });

        // This replaces any earlier callback, so after a rebind only the latest interaction
        // listener hears onAdShow.
        impressionView.setCallBack(new ImpressionView.ImpressionCallback() {
            @Override
            public void onImpression() {
                reportFeedbackFor(ViewInteractionHandler.this);
                if (interactionListener != null) {
                    interactionListener.onAdShow(getFeedAd(ViewInteractionHandler.this));
                }
                if (AdConfig.debug) {
                    AdLog.log(TAG);
                }
            }
        });

    }

    /**
     * Builds a feedback record from the handler's ad data, with fixed scene and source values, and
     * sends it through FeedbackReporter.
     */
    private static void reportFeedbackFor(ViewInteractionHandler interactionHandler) {
        FeedbackInfo.Builder builder = new FeedbackInfo.Builder();
        builder.data = interactionHandler.adData;
        builder.scene = 2;
        builder.source = 1;
        FeedbackReporter.report(builder.build());
    }

    /**
     * Does the same report as reportFeedbackFor, but for this instance.
     */
    private void reportFeedback() {
        FeedbackInfo.Builder builder = new FeedbackInfo.Builder();
        builder.data = adData;
        builder.scene = 2;
        builder.source = 1;
        FeedbackReporter.report(builder.build());
    }

    public static String buildDescription(ViewInteractionHandler handler) {
        // The download listener is passed through WeakProxy.createWeakProxy rather than directly.
        return AdDescriber.describe(AdConfig.getContext(), handler.adData, WeakProxy.createWeakProxy(handler.downloadListener));
    }

    private String getDescription() {
        return buildDescription(this);
    }

    @Nullable
    public static ImpressionView findImpressionView(ViewGroup viewGroup) {
        // Only direct children are searched, and the first match is returned. An ImpressionView
        // nested deeper is not found, so bindInteraction would add another one.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ImpressionView) {
                return (ImpressionView) child;
            }
        }

        return null;
    }

    // Setters
    private void setDownloadListener(RewardVideoDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }
}
