/*
 * A variant of WaBusStatsManager with its own settings, cache directory and uploader. loadConfig
 * reads the hc_bus_* keys, createUploader builds an HcStatsDataUploader, and getCacheDir returns a
 * separate directory. Event recording and the flushable callbacks in enqueueSnapshot are inherited
 * unchanged.
 */
package com.elravo.sdk.stats.wa;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.stats.common.BaseStatsUploader;
import com.elravo.sdk.stats.common.StatsConfig;

public final class HcBusStatsManager extends WaBusStatsManager {
    /**
     * Separate from the parent's private constant of the same name; used both by loadConfig and by
     * getCacheDir.
     */
    private static final String CACHE_DIR = "noah_ads/hc_bus_data";

    public HcBusStatsManager(@NonNull AdEngineBase adEngineBase, @NonNull StatsConfig statsConfig) {
        super(adEngineBase, statsConfig);
    }

    /**
     * Replaces the parent's loadConfig entirely, so none of its wa_bus_* keys are read. The
     * defaults are 60-second save and upload intervals and a batch size of 50, and the token comes
     * from hc_log_upload_switch, defaulting to empty.
     */
    @Override
    public final void loadConfig() {
        StatsConfig.Builder builder = new StatsConfig.Builder();
        builder.setDirectory(CACHE_DIR)
                .setUploadUrl(this.engine.getConfig().getString("hc_bus_upload_url", "https://bus-collector.example/redirect/mobads_sdk"))
                .setKeepFiles(this.engine.getConfig().getInt("hc_bus_del_file_count", 20))
                .setCacheSizeKb(this.engine.getConfig().getInt("hc_bus_upload_max_length", 2048))
                .setMaxFiles(this.engine.getConfig().getInt("hc_bus_file_count", 100))
                .setIntervalSec(this.engine.getConfig().getInt("hc_bus_save_interval", 60))
                .setMaxDays(this.engine.getConfig().getInt("hc_bus_days", 7))
                .setTimeoutSec(this.engine.getConfig().getInt("hc_bus_upload_interval", 60))
                .setBatchSize(this.engine.getConfig().getInt("hc_bus_save_count", 50))
                .setToken(this.engine.getConfig().getString("hc_log_upload_switch", ""))
                .setRetentionMinutes(this.engine.getConfig().getInt("hc_bus_task_time", 10));
        this.config.copyFrom(builder.config);
    }

    @Override
    public final BaseStatsUploader createUploader() {
        // Created once on first request, then reused.
        if (this.uploader == null) {
            this.uploader = new HcStatsDataUploader(this.engine, this.config);
        }
        return this.uploader;
    }

    /**
     * Overrides the directory the base loadConfig() reads, so the two managers do not share cache
     * files.
     */
    @Override
    public final String getCacheDir() {
        return CACHE_DIR;
    }
}
