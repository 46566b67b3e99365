/*
 * Holds one round's prices and the adns waiting for them, shared between the code delivering
 * server answers and the adns asking. Every map access and the finished flag sit under the
 * instance's lock. Callbacks are always called after the lock is released, so a callback that
 * calls back into this object never runs inside it.
 */
package com.elravo.sdk.business.bidding;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One bidding-server round of a node: the adns whose price the server gives, and the prices it
 * gave, handed to each adn when it asks.
 */
public final class BiddingInfo {

    @NonNull
    public final AdTask task;
    @NonNull
    public final List<AdnConfig> adns;
    public final int layer;

    // keyed by placement id
    private final Map<String, PriceInfo> prices = new HashMap<>();
    /**
     * Holds at most one waiting callback per placement id, and each entry leaves the map when it
     * is answered.
     */
    private final Map<String, BiddingCallback> callbacks = new HashMap<>();
    /**
     * Set by onPriceError; after that, an adn without a price is failed at once instead of
     * waiting.
     */
    private boolean finished;

    /**
     * Where the round reports: one onPriceReceived per priced adn, then onPriceError once at its
     * end, which fails every adn still without a price.
     */
    @NonNull
    public final BiddingCallback listener = new BiddingCallback() {
        @Override
        public void onPriceReceived(PriceInfo info) {
            BiddingCallback callback;
            synchronized (BiddingInfo.this) {
                // The price is stored even when no one is waiting, so an adn that asks later, even
                // after the round is over, still gets it.
                prices.put(info.placementId, info);
                callback = callbacks.remove(info.placementId);
            }
            if (callback != null) {
                callback.onPriceReceived(info);
            }
        }

        @Override
        public void onPriceError() {
            Map<String, BiddingCallback> waiting;
            synchronized (BiddingInfo.this) {
                finished = true;
                // The waiting set is copied and cleared under the lock, so each callback is failed
                // exactly once and a late price finds nobody to tell.
                waiting = new HashMap<>(callbacks);
                callbacks.clear();
            }
            for (BiddingCallback callback : waiting.values()) {
                callback.onPriceError();
            }
        }
    };

    public BiddingInfo(@NonNull AdTask task, @NonNull List<AdnConfig> adns, int layer) {
        this.task = task;
        this.adns = adns;
        this.layer = layer;
    }

    /**
     * Answers at once when the round already has this adn's price or is over, else when it comes.
     */
    public void requestPrice(@NonNull AdnConfig adn, @NonNull BiddingCallback callback) {
        PriceInfo price;
        boolean over;
        synchronized (this) {
            price = prices.get(adn.getPlacementId());
            over = finished;
            if (price == null && !over) {
                callbacks.put(adn.getPlacementId(), callback);
                return;
            }
        }
        if (price != null) {
            callback.onPriceReceived(price);
        } else {
            callback.onPriceError();
        }
    }
}
