/*
 * Each source calls onPriceFetched once per price request, and BiddingPriceRequester counts these
 * calls.
 */
package com.elravo.sdk.business.bidding;

import com.elravo.sdk.business.adn.AdnAdSource;

/**
 * Told once when an ad source's price request is over, with or without a price.
 */
public interface BiddingHandler {

    void onPriceFetched(AdnAdSource adnAdSource);
}
