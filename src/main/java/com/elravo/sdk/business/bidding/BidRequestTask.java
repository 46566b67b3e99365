/*
 * Ties a price requester to a bidding node. When every source has answered, the whole source list,
 * priced or not, goes to the dispatcher's startBidding. When no source could be created or
 * price_time_out passed, the node hears onBidTimeout instead.
 */
package com.elravo.sdk.business.bidding;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.adn.AdnAdSource;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;

import java.util.List;

/**
 * The price round of a bidding node: all prices in start its bidding, anything else is a bid
 * timeout.
 */
public final class BidRequestTask extends BiddingPriceRequester {

    public BidRequestTask(@NonNull AdTask task, @NonNull final BiddingDispatcher dispatcher, @NonNull List<AdnConfig> adnConfigs) {
        super(task, new BiddingListener() {
            @Override
            public void onPricesReceived(List<AdnAdSource> sourceList) {
                dispatcher.startBidding(sourceList);
            }

            @Override
            public void onBiddingFailed() {
                dispatcher.onBidTimeout();
            }
        }, adnConfigs);
    }
}
