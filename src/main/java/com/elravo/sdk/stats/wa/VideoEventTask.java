/*
 * Captures a video event type with its adapter and task, and hands them to
 * WaStatsReporter.reportVideoEvent when run.
 */
package com.elravo.sdk.stats.wa;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.engine.AdTask;

/**
 * Records a video start, end, pause or resume on the hc bus.
 */
public final class VideoEventTask implements Runnable {

    private final int type;
    @NonNull
    private final AdnAdapterBase adapter;
    @NonNull
    private final AdTask task;

    public VideoEventTask(int type, @NonNull AdnAdapterBase adapter, @NonNull AdTask task) {
        this.type = type;
        this.adapter = adapter;
        this.task = task;
    }

    @Override
    public void run() {
        // Task goes first and type last, unlike the constructor's order.
        WaStatsReporter.reportVideoEvent(task, adapter, type);
    }
}
