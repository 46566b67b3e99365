/*
 * Download progress callbacks. Every state except finished gives both the total and the current
 * byte count, and finished gives only the total.
 */
package com.elravo.adn.huichuan.view.rewardvideo;

/**
 * Progress of the app download an ad's click started, on the main thread; sizes in bytes.
 */
public interface RewardVideoDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);
}
