/*
 * Lets an executor read a fetch node's result. The executor waits on markFinished and isFinished,
 * compares getMaxPrice across nodes, then takes the winning ads or caches the ads priced above a
 * given price.
 */
package com.elravo.sdk.business.fetchad;

import androidx.annotation.Nullable;

import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;

import java.util.List;

/**
 * What a fetch node holds once its sources are loading: their best price and ads, and the end of
 * the node.
 */
public interface AdFetchStrategy {

    /**
     * Marks the node done; the executor waits for this before it picks a node.
     */
    void markFinished();

    /**
     * Reports whether markFinished has marked the node done.
     */
    boolean isFinished();

    /**
     * Best price among the sources that have an ad, -1 when none has.
     */
    double getMaxPrice();

    /**
     * Takes the ads of the best priced source; null when no source has an ad.
     */
    @Nullable
    List<AdnAdapterBase> pollBestAdapters();

    /**
     * Puts the ads of every source priced at or above the given price into the ad cache.
     */
    void loadAdsAbove(double price);
}
