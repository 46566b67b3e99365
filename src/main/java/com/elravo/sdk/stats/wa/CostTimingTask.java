/*
 * Holds the three cost values of one adn request and records the send event built from them on the
 * task engine's WA bus when run.
 */
package com.elravo.sdk.stats.wa;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;

/**
 * Records an ad request sent to an adn, with its delays, on the WA bus.
 */
public final class CostTimingTask implements Runnable {

    @NonNull
    private final AdTask task;
    @NonNull
    private final AdnConfig adnConfig;
    /**
     * slcost, frscost and frrcost are stored as given and passed to buildAdSendEvent in that
     * order; HcTimingTask builds the same event for the hc bus.
     */
    private final long slcost;
    private final long frscost;
    private final long frrcost;

    public CostTimingTask(@NonNull AdTask task, @NonNull AdnConfig adnConfig, long slcost, long frscost, long frrcost) {
        this.task = task;
        this.adnConfig = adnConfig;
        this.slcost = slcost;
        this.frscost = frscost;
        this.frrcost = frrcost;
    }

    @Override
    public void run() {
        task.engine.getWaBusStats().record(StatsEventFactory.buildAdSendEvent(task, adnConfig, slcost, frscost, frrcost));
    }
}
