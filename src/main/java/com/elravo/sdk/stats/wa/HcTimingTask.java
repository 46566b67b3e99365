/*
 * Builds the same send event as CostTimingTask but records it on the hc bus after adding the ad's
 * own parameters. Only the map reference is stored, so its entries are read when run executes, not
 * when the task is built, and entries added in between are included.
 */
package com.elravo.sdk.stats.wa;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.common.model.StatsEvent;
import com.elravo.sdk.util.StringUtils;

import java.util.Map;

/**
 * Records an ad request sent to an adn on the hc bus, with the ad's fields that have a value.
 */
public final class HcTimingTask implements Runnable {

    @NonNull
    private final AdTask task;
    @NonNull
    private final AdnConfig adnConfig;
    private final long slcost;
    private final long frscost;
    private final long frrcost;
    @Nullable
    private final Map<String, String> adParams;

    public HcTimingTask(@NonNull AdTask task, @NonNull AdnConfig adnConfig, long slcost, long frscost, long frrcost,
                        @Nullable Map<String, String> adParams) {
        this.task = task;
        this.adnConfig = adnConfig;
        this.slcost = slcost;
        this.frscost = frscost;
        this.frrcost = frrcost;
        this.adParams = adParams;
    }

    @Override
    public void run() {
        StatsEvent event = StatsEventFactory.buildAdSendEvent(task, adnConfig, slcost, frscost, frrcost);
        // A null map adds nothing; otherwise each entry whose value StringUtils.isNotEmpty accepts
        // is put after the standard fields from buildAdSendEvent.
        if (adParams != null) {
            for (Map.Entry<String, String> entry : adParams.entrySet()) {
                if (StringUtils.isNotEmpty(entry.getValue())) {
                    event.put(entry.getKey(), entry.getValue());
                }
            }
        }
        task.engine.getHcBusStats().record(event);
    }
}
