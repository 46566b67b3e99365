/*
 * Fetch node of type 4 that runs price bidding before loading. start posts a layer timeout and
 * asks BiddingPriceRequester for prices from its adn configs. onPricesReceived builds a
 * PriceOrderedFetcher over the priced sources and starts a BiddingSession, handing it this node,
 * which implements both WaterfallSelector and BiddingListener. A timeout fails the node with
 * TIMEOUT, a bidding failure fails it with BIDDING_ERROR, and onWaterfallDone cancels the timeout
 * and marks the strategy finished. The outcome reaches the node listener once, through FetchNode's
 * callbacks.
 */
package com.elravo.sdk.business.fetchad;

import androidx.annotation.NonNull;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.AdnAdSource;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.bidding.BiddingListener;
import com.elravo.sdk.business.bidding.BiddingPriceRequester;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.stats.wa.WaStatsReporter;
import com.elravo.sdk.util.TaskScheduler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

/**
 * Handle bid node
 */
public final class BiddingFetchNode extends FetchNode implements BiddingListener, WaterfallSelector {
    private static String TAG = "HCBiddingFetchAdNode";
    /**
     * On timeout the strategy is marked finished before the failure is reported.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            failWith(AdError.TIMEOUT);
        }
    };

    public BiddingFetchNode(int layer, @NonNull AdTask context, @NonNull NodeLoadListener listener, @NonNull List<AdnConfig> adnConfigs) {
        super(layer, context, listener, adnConfigs);
        // An empty fetcher stands in so onWaterfallDone() and a timeout before prices arrive do not hit a
        // null strategy.
        strategy = new PriceOrderedFetcher(new ArrayList<AdnAdSource>());
    }

    /**
     * Keeps sources whose PriceInfo exists and whose price is 0 or more. For example, prices 1.5,
     * -1 and 0 keep 1.5 and 0, and a source without PriceInfo is dropped.
     */
    private static List<AdnAdSource> filterPricedAds(List<AdnAdSource> adsToFilter) {
        List<AdnAdSource> sources = new ArrayList<AdnAdSource>();
        for (AdnAdSource source : adsToFilter) {
            PriceInfo priceInfo = source.getPriceInfo();
            if (priceInfo != null && priceInfo.price >= 0) {
                // Only those with valid price (>= 0) can be kept
                sources.add(source);
            }
        }
        return sources;
    }


    @Override
    public final Queue<AdnAdSource> sortBidders(List<AdnAdSource> sourceList) {
        Queue<AdnAdSource> queue = new ArrayDeque<AdnAdSource>();
        List<AdnAdSource> priced = filterPricedAds(sourceList);
        if (priced.isEmpty()) {
            return queue;
        }

        // Sorts by getPrice in descending order; Collections.sort is stable, so sources with equal
        // prices keep their input order.
        Collections.sort(priced, new Comparator<AdnAdSource>() {
            @Override
            public int compare(AdnAdSource o0, AdnAdSource o1) {
                return Double.compare(o1.getPrice(), o0.getPrice());
            }
        });

        // Priority is the position after sorting. For example, prices 3, 5 and 1 give 5 priority
        // 0, 3 priority 1 and 1 priority 2.
        for (int i = 0; i < priced.size(); i++) {
            AdnAdSource source = priced.get(i);
            PriceInfo priceInfo = source.getPriceInfo();
            if (priceInfo != null) {
                priceInfo.priority = i;
            }

            queue.offer(source);
        }
        return queue;
    }

    @Override
    public final void start() {
        WaStatsReporter.reportNodeFetch(context, "start", this);

        // The timeout is posted before prices are requested, so the node still fails if prices
        // never arrive.
        startTimeout();
        new BiddingPriceRequester(context, this, adnConfigs).start();
    }

    @Override
    public final void onWaterfallDone() {
        cancelTimeout();
        strategy.markFinished();
    }

    /**
     * 底层节点的出价结束
     */
    @Override
    public final void onPricesReceived(List<AdnAdSource> sourceList) {
        // Replaces the empty placeholder fetcher with one over only the priced sources, while
        // BiddingSession receives the full, unfiltered list.
        strategy = new PriceOrderedFetcher(filterPricedAds(sourceList));
        new BiddingSession(context, sourceList, this, this).start();
    }

    @Override
    public final void onBiddingFailed() {
        // Cancelling first keeps the posted runnable from reporting TIMEOUT after the node has
        // already failed.
        cancelTimeout();
        failWith(AdError.BIDDING_ERROR);
    }

    private void cancelTimeout() {
        TaskScheduler.cancel(timeoutTask);
    }

    private void startTimeout() {
        // Uses the per-layer key "fetch_ads_timeout_layer" with a default of 4000, separate from
        // the task-level "fetch_ad_timeout".
        long timeout = context.engine.getConfig()
                .getLongConfigWithDefault(context.slotId, "fetch_ads_timeout_layer", 4000L);
        TaskScheduler.postDelayed(1, timeoutTask, timeout);
    }

    private void failWith(AdError error) {
        strategy.markFinished();
        onBidFailure(context, null, error);
    }

    @Override
    public final int getType() {
        return FetchNodeType.TYPE_FOURTH;
    }
}
