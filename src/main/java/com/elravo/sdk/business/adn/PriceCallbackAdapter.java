/*
 * Bridges the bidding component's callback to one handler: a received price goes to onPriceReceive
 * and a failure goes to onPriceError, with no logic of its own.
 */
package com.elravo.sdk.business.adn;

import com.elravo.sdk.business.bidding.BiddingCallback;

public final class PriceCallbackAdapter implements BiddingCallback {
    public final BaseAdnHandler handler;

    public PriceCallbackAdapter(BaseAdnHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onPriceReceived(PriceInfo info) {
        handler.onPriceReceive(info);
    }

    @Override
    public final void onPriceError() {
        handler.onPriceError();
    }
}
