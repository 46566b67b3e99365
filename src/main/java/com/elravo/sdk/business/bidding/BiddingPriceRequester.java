/*
 * Sends a price request to every ad source of a node and waits for all answers or the slot's
 * price_time_out. pending counts the sources still to answer. done makes sure the listener hears
 * only once, whichever comes first, the last answer or the timeout.
 */
package com.elravo.sdk.business.bidding;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.adn.AdnAdFactory;
import com.elravo.sdk.business.adn.AdnAdSource;
import com.elravo.sdk.business.adn.BaseAdnHandler;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.util.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a node's ad sources and asks each for its price; the listener hears once, when all have
 * answered or the slot's price_time_out has passed.
 */
public class BiddingPriceRequester implements BiddingHandler {

    @NonNull
    private final AdTask task;
    @NonNull
    private final BiddingListener listener;
    @NonNull
    private final List<AdnConfig> adnConfigs;
    private final List<AdnAdSource> sources = new ArrayList<>();
    private int pending;
    private boolean done;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            finish(false);
        }
    };

    public BiddingPriceRequester(@NonNull AdTask task, @NonNull BiddingListener listener, @NonNull List<AdnConfig> adnConfigs) {
        this.task = task;
        this.listener = listener;
        this.adnConfigs = adnConfigs;
    }

    public final void start() {
        for (AdnConfig adnConfig : adnConfigs) {
            BaseAdnHandler handler = AdnAdFactory.createHandler(adnConfig, task);
            // Configs the factory cannot turn into a handler are skipped, so they never count
            // toward pending.
            if (handler != null) {
                sources.add(handler);
            }
        }
        if (sources.isEmpty()) {
            listener.onBiddingFailed();
            return;
        }
        synchronized (this) {
            // pending is set before any fetchPrice call, so a source that answers at once cannot
            // reach zero early. With three sources, the answers count it down 2, 1, 0, and the
            // third answer finishes.
            pending = sources.size();
        }
        for (AdnAdSource source : new ArrayList<>(sources)) {
            source.fetchPrice(this);
        }
        // Defaults to 5000 when the slot sets no price_time_out.
        long timeout = task.engine.getConfig().getLongConfigWithDefault(task.slotId, "price_time_out", 5000L);
        TaskScheduler.postDelayed(1, timeoutTask, timeout);
    }

    @Override
    public final void onPriceFetched(AdnAdSource adnAdSource) {
        boolean last;
        synchronized (this) {
            last = --pending == 0;
        }
        if (last) {
            finish(true);
        }
    }

    private void finish(boolean allAnswered) {
        synchronized (this) {
            // The timeout is posted even if every source already answered inside the loop, and
            // this check makes that later run do nothing.
            if (done) {
                return;
            }
            done = true;
        }
        TaskScheduler.cancel(timeoutTask);
        if (allAnswered) {
            listener.onPricesReceived(sources);
        } else {
            listener.onBiddingFailed();
        }
    }
}
