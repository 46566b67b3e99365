/*
 * Captures the inputs of one bid outcome so the report can run later on any executor; run only
 * forwards them to StatsEventFactory.
 */
package com.elravo.sdk.stats.wa;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;

/**
 * Reports whether an adn's bid was taken and at which place.
 */
public final class BidNotifyTask implements Runnable {

    @NonNull
    private final AdnConfig adnConfig;
    @NonNull
    private final AdTask task;
    @NonNull
    private final String requestId;
    private final int priority;
    private final boolean success;

    public BidNotifyTask(@NonNull AdnConfig adnConfig, @NonNull AdTask task, @NonNull String requestId, int priority, boolean success) {
        this.adnConfig = adnConfig;
        this.task = task;
        this.requestId = requestId;
        this.priority = priority;
        this.success = success;
    }

    @Override
    public void run() {
        // The stored values are passed in a different order from the constructor's: requestId and
        // success come before adnConfig and priority.
        StatsEventFactory.reportBidResult(task, requestId, success, adnConfig, priority);
    }
}
