package com.elravo.sdk.business.bidding;

import com.elravo.sdk.business.adn.AdnAdSource;

import java.util.List;

/**
 * Outcome of asking a node's ad sources for their prices.
 */
public interface BiddingListener {

    /**
     * Every source has answered; the list also holds those left without a price.
     */
    void onPricesReceived(List<AdnAdSource> sourceList);

    /**
     * No source could be asked, or the answers took too long.
     */
    void onBiddingFailed();
}
