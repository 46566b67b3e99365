/*
 * Records named uptime timestamps in a concurrent map and reads them back; private helpers each
 * mark or read one fixed key.
 */
package com.elravo.sdk.stats;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StatsTimer {

    /**
     * Values are Long uptime milliseconds; ConcurrentHashMap rejects null keys, so markTime or
     * getTime with null throws NullPointerException.
     */
    private Map<String, Object> timestamps = new ConcurrentHashMap<>();
    /**
     * Starts true and nothing in this class changes it; when false, markTime records nothing.
     */
    private boolean enabled = true;

    private static final String AD_PAGE_START = "ad_pst";
    private static final String AD_PAGE_END = "ad_pet";
    private static final String AD_START = "ad_st";
    private static final String AD_RESUME = "ad_rt";
    private static final String PC_START = "pc_st";
    private static final String PC_RESUME = "pc_rt";

    private void markAdPageStart() {
        markTime(AD_PAGE_START);
    }

    private void markAdPageEnd() {
        markTime(AD_PAGE_END);
    }

    private void markAdStart() {
        markTime(AD_START);
    }

    private long getAdStart() {
        return getTime(AD_START);
    }

    private void markAdResume() {
        markTime(AD_RESUME);
    }

    private long getAdResume() {
        return getTime(AD_RESUME);
    }

    private void markPcStart() {
        markTime(PC_START);
    }

    private long getPcStart() {
        return getTime(PC_START);
    }

    private void markPcResume() {
        markTime(PC_RESUME);
    }

    private long getPcResume() {
        return getTime(PC_RESUME);
    }

    private Map<String, Object> getTimestamps() {
        return timestamps;
    }

    public void markTime(String key) {
        if (this.enabled) {
            // uptimeMillis counts from boot and pauses in deep sleep, so differences between marks
            // exclude sleep; marking a key again replaces its earlier time.
            this.timestamps.put(key, SystemClock.uptimeMillis());
        }
    }

    public long getTime(String key) {
        Object value = this.timestamps.get(key);
        // Returns -1 for a key never marked; after markAdStart at uptime 5000, getAdStart returns
        // 5000.
        return value instanceof Long ? (Long) value : -1;
    }
}
