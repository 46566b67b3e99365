/*
 * Mutable settings for stats storage and upload: folder name, timing, size and file-count limits,
 * upload endpoint, batch size and token, filled through a chained Builder. Several getters scale
 * the stored field to a finer unit, and copyFrom overwrites every field from another config.
 */
package com.elravo.sdk.stats.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class StatsConfig {
    @NonNull
    public String directory = "";
    /**
     * Seconds; getIntervalSec returns milliseconds despite its name, so 60 becomes 60000. The
     * product is computed in int before widening, so values above 2147483 wrap around.
     */
    public int intervalSec = 60;
    public int timeoutSec = 60;
    /**
     * Kilobytes; getCacheSizeKb returns bytes, so 2048 gives 2097152.
     */
    public int cacheSizeKb = 2048;
    public int maxDays = 7;
    /**
     * StatsUploadManager.trimOldFiles reads these two: once a day folder holds maxFiles finished
     * files, keepFiles of the oldest are deleted, so keepFiles acts as a delete count there.
     */
    public int maxFiles = 250;
    public int keepFiles = 50;

    @NonNull
    public String uploadUrl = "http://log-collector.example/collect";
    public int batchSize = 50;
    @Nullable
    public String token = "";
    /**
     * Minutes; getRetentionMinutes returns milliseconds, 10 giving 600000, again multiplied in
     * int.
     */
    public int retentionMinutes = 10;

    @NonNull
    private String getDirectory() {
        return directory;
    }

    public long getIntervalSec() {
        return intervalSec * 1000;
    }

    public long getTimeoutSec() {
        return timeoutSec * 1000;
    }

    private long getCacheSizeKb() {
        return cacheSizeKb * 1024;
    }

    private int getMaxDays() {
        return maxDays;
    }

    private int getMaxFiles() {
        return maxFiles;
    }

    private int getKeepFiles() {
        return keepFiles;
    }

    @NonNull
    private String getUploadUrl() {
        return uploadUrl;
    }

    private int getBatchSize() {
        return batchSize;
    }

    @Nullable
    private String getToken() {
        return token;
    }

    private long getRetentionMinutes() {
        return retentionMinutes * 60 * 1000;
    }

    /**
     * The byte argument is ignored and the field defaults above apply.
     */
    public StatsConfig(byte marker) {
        this();
    }

    private StatsConfig() {
    }

    /**
     * Copies all eleven fields by assignment, so later changes to either config do not affect the
     * other; the string fields refer to the same String objects.
     */
    public final void copyFrom(@NonNull StatsConfig other) {
        this.directory = other.directory;
        this.uploadUrl = other.uploadUrl;
        this.keepFiles = other.keepFiles;
        this.cacheSizeKb = other.cacheSizeKb;
        this.maxFiles = other.maxFiles;
        this.intervalSec = other.intervalSec;
        this.batchSize = other.batchSize;
        this.maxDays = other.maxDays;
        this.retentionMinutes = other.retentionMinutes;
        this.token = other.token;
        this.timeoutSec = other.timeoutSec;
    }

    /**
     * Every setter writes straight into the one public config object and returns the builder for
     * chaining; build returns that same object, not a copy, so setters called after build still
     * change it.
     */
    public static final class Builder {
        @NonNull
        public StatsConfig config = new StatsConfig((byte) 0);

        public final Builder setDirectory(@NonNull String directory) {
            config.directory = directory;
            return this;
        }

        public final Builder setTimeoutSec(int timeoutSec) {
            config.timeoutSec = timeoutSec;
            return this;
        }

        public final Builder setCacheSizeKb(int cacheSizeKb) {
            config.cacheSizeKb = cacheSizeKb;
            return this;
        }

        public final Builder setMaxDays(int maxDays) {
            config.maxDays = maxDays;
            return this;
        }

        public final Builder setMaxFiles(int maxFiles) {
            config.maxFiles = maxFiles;
            return this;
        }

        public final Builder setKeepFiles(int keepFiles) {
            config.keepFiles = keepFiles;
            return this;
        }

        public final Builder setBatchSize(int batchSize) {
            config.batchSize = batchSize;
            return this;
        }

        public final Builder setRetentionMinutes(int retentionMinutes) {
            config.retentionMinutes = retentionMinutes;
            return this;
        }

        public final Builder setIntervalSec(int intervalSec) {
            config.intervalSec = intervalSec;
            return this;
        }

        public final Builder setUploadUrl(@NonNull String uploadUrl) {
            config.uploadUrl = uploadUrl;
            return this;
        }

        public final Builder setToken(@Nullable String token) {
            config.token = token;
            return this;
        }

        private StatsConfig build() {
            return this.config;
        }
    }
}
