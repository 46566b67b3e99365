/*
 * Records WA business stats through StatsManager, taking its settings from wa_bus_* config keys
 * and its cache directory from an overridable getCacheDir. It also keeps a list of WaFlushable
 * listeners, which are called after each base snapshot.
 */
package com.elravo.sdk.stats.wa;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.stats.common.StatsConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Stats manager for WA bus events; subclasses change the cache directory through getCacheDir().
 */
public class WaBusStatsManager extends StatsManager {
    private static final String CACHE_DIR = "noah_ads/wa_bus_data";
    /**
     * Public and mutable; listeners are called in insertion order, and nothing removes duplicates.
     */
    public List<WaFlushable> flushables;

    public WaBusStatsManager(@NonNull AdEngineBase adEngineBase, @NonNull StatsConfig statsConfig) {
        super(adEngineBase, statsConfig);
        this.flushables = new ArrayList();
    }

    /**
     * A listener added twice will be flushed twice.
     */
    private void addFlushable(@NonNull WaFlushable waFlushable) {
        this.flushables.add(waFlushable);
    }

    // Lets registered listeners flush after the base snapshot.
    @Override
    public final void enqueueSnapshot() {
        super.enqueueSnapshot();
        // Runs on the thread that called enqueueSnapshot; an exception from one listener skips the
        // rest and propagates to that caller.
        for (WaFlushable waFlushable : this.flushables) {
            waFlushable.flush();
        }
    }

    @Override
    public void loadConfig() {
        StatsConfig.Builder builder = new StatsConfig.Builder();
        // Calls getCacheDir() instead of the constant so a subclass can supply its own directory.
        builder.setDirectory(getCacheDir())
                .setUploadUrl(this.engine.getConfig().getString("wa_bus_upload_url", "http://applog.analytics.example/collect"))
                .setKeepFiles(this.engine.getConfig().getInt("wa_bus_del_file_count", 20))
                .setCacheSizeKb(this.engine.getConfig().getInt("wa_bus_upload_max_length", 2048))
                .setMaxFiles(this.engine.getConfig().getInt("wa_bus_file_count", 100))
                .setIntervalSec(this.engine.getConfig().getInt("wa_bus_save_interval", 60))
                .setMaxDays(this.engine.getConfig().getInt("wa_bus_days", 7))
                .setTimeoutSec(this.engine.getConfig().getInt("wa_bus_upload_interval", 60))
                .setBatchSize(this.engine.getConfig().getInt("wa_bus_save_count", 50))
                .setToken(this.engine.getConfig().getString("log_upload_switch", ""))
                .setRetentionMinutes(this.engine.getConfig().getInt("wa_bus_task_time", 10));
        this.config.copyFrom(builder.config);
    }

    /**
     * Overridden by subclasses that need their own cache files.
     */
    public String getCacheDir() {
        return CACHE_DIR;
    }

    @Override
    public final String getStatsName() {
        return "WaBusinessStatsManager";
    }
}
