/*
 * Receives one price per priced adn, or onPriceError when none comes.
 */
package com.elravo.sdk.business.bidding;

import com.elravo.sdk.business.adn.PriceInfo;

/**
 * Price answers of the bidding server.
 */
public interface BiddingCallback {

    void onPriceReceived(PriceInfo info);

    void onPriceError();
}
