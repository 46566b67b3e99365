/*
 * Captures the slot key and the ready answer of one is-ready check so reportAskReady can run later
 * for the given engine.
 */
package com.elravo.sdk.stats.wa;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.engine.AdEngineBase;

/**
 * Reports the answer of an is-ready check of a slot.
 */
public final class PreloadStatsRunnable implements Runnable {

    @NonNull
    private final String slotKey;
    private final boolean isReady;
    @NonNull
    private final AdEngineBase engine;

    public PreloadStatsRunnable(@NonNull String slotKey, boolean isReady, @NonNull AdEngineBase engine) {
        this.slotKey = slotKey;
        this.isReady = isReady;
        this.engine = engine;
    }

    @Override
    public void run() {
        StatsEventFactory.reportAskReady(engine, slotKey, isReady);
    }
}
