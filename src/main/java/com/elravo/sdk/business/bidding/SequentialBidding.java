/*
 * Reuses the parent's request to ask the price server about one adn per call. It moves to the next
 * index whenever a call ends, answered or failed.
 */
package com.elravo.sdk.business.bidding;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;

import java.util.Collections;
import java.util.List;

/**
 * Asks the price server for one adn at a time, in config order, each after the previous answer.
 */
public final class SequentialBidding extends ParallelBidding {

    public SequentialBidding(@NonNull AdTask task, @NonNull BiddingInfo info, @NonNull List<AdnConfig> adns, int layer,
                             @NonNull BiddingCallback listener) {
        super(task, info, adns, layer, listener);
    }

    @Override
    public void start() {
        requestFrom(0);
    }

    private void requestFrom(final int index) {
        // Past the last adn, the round ends with onPriceError: with three adns that happens after
        // index 2, and with none it happens at once.
        if (index >= adns.size()) {
            listener.onPriceError();
            return;
        }
        // the price server's request URL
        request(task.engine.getConfig().getFetchPriceUrl(), Collections.singletonList(adns.get(index)), new Runnable() {
            @Override
            public void run() {
                requestFrom(index + 1);
            }
        });
    }
}
