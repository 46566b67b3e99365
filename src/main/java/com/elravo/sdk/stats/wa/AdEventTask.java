/*
 * Defers recording a video ad event: the adapter, event type and task are captured at
 * construction, and the event is built and recorded on the task engine's WA bus when run executes.
 */
package com.elravo.sdk.stats.wa;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.engine.AdTask;

/**
 * Records a video event of an ad on the WA bus.
 */
public final class AdEventTask implements Runnable {

    @NonNull
    private final AdnAdapterBase adapter;
    private final int type;
    @NonNull
    private final AdTask task;

    public AdEventTask(@NonNull AdnAdapterBase adapter, int type, @NonNull AdTask task) {
        this.adapter = adapter;
        this.type = type;
        this.task = task;
    }

    @Override
    public void run() {
        // Category video and action ad_event are fixed; type passes to the factory unchanged.
        task.engine.getWaBusStats().record(StatsEventFactory.buildAdEvent("video", "ad_event", adapter, type));
    }
}
