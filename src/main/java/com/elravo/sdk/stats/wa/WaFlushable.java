/*
 * Callback run by WaBusStatsManager after each snapshot to flush listener-held data.
 */
package com.elravo.sdk.stats.wa;

public interface WaFlushable {
    void flush();
}
