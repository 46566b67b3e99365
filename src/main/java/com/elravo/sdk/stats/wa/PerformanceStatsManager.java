/*
 * Performance-stats variant of StatsManager that builds its StatsConfig from engine config values
 * with built-in defaults, keeps its batches in its own directory, and saves only when flush is
 * called instead of scheduling another save after each write.
 */
package com.elravo.sdk.stats.wa;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.stats.common.StatsConfig;

public final class PerformanceStatsManager extends StatsManager implements WaFlushable {
    public PerformanceStatsManager(@NonNull AdEngineBase adEngineBase, @NonNull StatsConfig statsConfig) {
        super(adEngineBase, statsConfig);
    }

    @Override
    public final void loadConfig() {
        StatsConfig.Builder builder = new StatsConfig.Builder();
        // Each setter reads one engine config key and falls back to the literal default; the token
        // field is the string StatsManager's constructor parses as sampling rules.
        builder.setDirectory("noah_ads/wa_perf_data").setUploadUrl(this.engine.getConfig().getString("wa_perf_upload_url", "http://stats.example/collect")).setKeepFiles(this.engine.getConfig().getInt("wa_perf_del_file_count", 20)).setCacheSizeKb(this.engine.getConfig().getInt("wa_perf_upload_max_length", 2048)).setMaxFiles(this.engine.getConfig().getInt("wa_perf_file_count", 100)).setIntervalSec(this.engine.getConfig().getInt("wa_perf_save_interval", 60)).setMaxDays(this.engine.getConfig().getInt("wa_perf_days", 7)).setTimeoutSec(this.engine.getConfig().getInt("wa_perf_upload_interval", 60)).setBatchSize(this.engine.getConfig().getInt("wa_perf_save_count", 50)).setToken(this.engine.getConfig().getString("log_upload_switch", "")).setRetentionMinutes(this.engine.getConfig().getInt("wa_perf_task_time", 10));
        this.config.copyFrom(builder.config);
    }

    @Override
    public final boolean shouldFlushAfterSave() {
        // Returning false stops onFlush from scheduling another save after a successful write.
        return false;
    }

    @Override
    public final String getStatsName() {
        return "WaPerformanceStatsManager";
    }

    @Override
    public final void flush() {
        scheduleSave();
    }
}
