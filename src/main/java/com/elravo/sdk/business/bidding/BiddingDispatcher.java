/*
 * Implemented by a bidding node; BidRequestTask calls startBidding with every source, or
 * onBidTimeout.
 */
package com.elravo.sdk.business.bidding;

import com.elravo.sdk.business.adn.AdnAdSource;

import java.util.List;

/**
 * A node that starts its bidding once the prices are in.
 */
public interface BiddingDispatcher {

    void startBidding(List<AdnAdSource> list);

    void onBidTimeout();
}
