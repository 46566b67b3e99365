/*
 * Fetch node of type 3 that loads every adn config in its layer at the same time. For each config
 * it reuses an adapter popped from AdCache or creates a source through AdnAdFactory, skipping any
 * null result, and fails at once with INTERNAL_ERROR if none remain. Otherwise it posts a layer
 * timeout, sets a PriceOrderedFetcher over the sources, and counts each source's outcome in a
 * ConcurrentCallback. When every source has reported, it reports success with the last successful
 * source if any succeeded, or NO_FILL if none did. If the timeout runs first, it marks the
 * strategy finished and fails with TIMEOUT.
 */
package com.elravo.sdk.business.fetchad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.AdnAdFactory;
import com.elravo.sdk.business.adn.AdnAdSource;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.stats.wa.WaStatsReporter;
import com.elravo.sdk.util.TaskScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * new nodes to handle concurrent request
 */
public final class ConcurrentFetchNode extends FetchNode {
    private static final String TAG = "HCConcurrentFetchAdNode";

    public ConcurrentFetchNode(int layer, @NonNull AdTask context, @NonNull NodeLoadListener listener, @NonNull List<AdnConfig> configs) {
        super(layer, context, listener, configs);
    }

    @Override
    public final void start() {
        String adnSize = "adn size:" + adnConfigs.size();
        WaStatsReporter.reportNodeFetch(context, "start", this);
        List<AdnAdSource> sourceList = new ArrayList<AdnAdSource>();

        for (AdnConfig loop : adnConfigs) {
            // A cache hit is reported through reportNodeTgc and reuses that adapter's product
            // source instead of creating a new handler.
            AdnAdapterBase ads = AdCache.CacheHolder.instance.popAd(loop.slotId, loop.getPlacementId(), loop.getAdnId());
            AdnAdSource source;
            if (ads != null) {
                WaStatsReporter.reportNodeTgc(context, ads);
                source = ads.getProduct().getAdnProduct();
            } else {
                source = AdnAdFactory.createHandler(loop, context);
            }

            if (source == null) {
                continue;
            }
            sourceList.add(source);
        }

        // Returns before any timeout is posted, so nothing is scheduled when there is nothing to
        // load.
        if (sourceList.isEmpty()) {
            onBidFailure(context, null, AdError.INTERNAL_ERROR);
            return;
        }

        startTimeout();

        // strategy is assigned only here, after the empty check, so timeoutTask and checkComplete,
        // which call markFinished on it, can run only on this path.
        strategy = new PriceOrderedFetcher(sourceList);

        int all = sourceList.size();
        // Completion is reached when the success and failure counts add up to exactly the number
        // of sources.
        ConcurrentCallback callback = new ConcurrentCallback(all);
        for (AdnAdSource source : sourceList) {
            String loela = "adn name:" + source.getAdnInfo().getAdnNameById();
            loela = "ad type:" + source.getAdnInfo().getAdFormatName();
            AdnAdapterBase adapterBase = source.getAdAdapter();
            // A source that already holds an adapter is counted as a success straight away,
            // without calling loadAd.
            if (null != adapterBase) {
                String adSource = "adn name:" + source.getAdnInfo().getAdnNameById();
                List<AdnAdapterBase> la = new ArrayList<AdnAdapterBase>();
                la.add(adapterBase);
                callback.onBidSuccess(context, source, la);
            } else {
                source.loadAd(callback);
            }
        }
    }

    private void startTimeout() {
        long timeout = context.engine.getConfig()
                .getLongConfigWithDefault(context.slotId, "fetch_ads_timeout_layer", 4000L);
        TaskScheduler.postDelayed(1, timeoutTask, timeout);
    }

    /**
     * Unlike the bidding node, the timeout marks the strategy finished and then calls onBidFailure
     * directly.
     */
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            strategy.markFinished();
            ConcurrentFetchNode.this.onBidFailure(context, null, AdError.TIMEOUT);
        }
    };

    private void cancelTimeout() {
        TaskScheduler.cancel(timeoutTask);
    }

    private void failWith(@NonNull AdError error) {
        strategy.markFinished();
        onBidFailure(context, null, error);
    }

    @Override
    public final int getType() {
        return FetchNodeType.TYPE_THIRD;
    }

    public final class ConcurrentCallback implements BidListener {
        /**
         * Atomic counters, so success and failure reports that arrive at the same time both get
         * counted.
         */
        private AtomicInteger successCount = new AtomicInteger();
        private AtomicInteger failureCount = new AtomicInteger();
        private int expected;
        /**
         * Holds whichever successful source reported last; that source is the one passed to the
         * node's onBidSuccess.
         */
        private AdnAdSource lastAd;

        public ConcurrentCallback(int expected) {
            this.expected = expected;
        }

        @Override
        public final void onBidSuccess(@NonNull AdTask task, @NonNull AdnAdSource source, @Nullable List<AdnAdapterBase> ads) {
            String loela = "adn name:" + source.getAdnInfo().getAdnNameById();
            lastAd = source;
            // fetchPrice(null) is called on every successful source before it is counted.
            source.fetchPrice(null);

            successCount.incrementAndGet();
            checkComplete();
        }

        @Override
        public final void onBidFailure(@NonNull AdTask task, @Nullable AdnAdSource adnAdSource, @Nullable AdError error) {
            failureCount.incrementAndGet();
            checkComplete();
        }

        private boolean allDone() {
            return expected == successCount.get() + failureCount.get();
        }

        /**
         * For example, with 3 sources, 1 success and 2 failures, the third report completes the
         * count and the node reports success with lastAd and a null ads list. With 0 successes,
         * failWith reports NO_FILL.
         */
        private void checkComplete() {
            if (allDone()) {
                // The timeout is cancelled first so it cannot report a second failure after the
                // node has finished.
                cancelTimeout();
                strategy.markFinished();
                if (successCount.get() > 0) {
                    //加载成功
                    ConcurrentFetchNode.this.onBidSuccess(context, lastAd, null);
                } else {
                    failWith(AdError.NO_FILL);
                }
            }
        }
    }
}
