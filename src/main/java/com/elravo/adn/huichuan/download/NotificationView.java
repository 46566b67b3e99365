/*
 * Declares the five display states a download notification view can switch to: progress, success,
 * failure, paused and default.
 */
package com.elravo.adn.huichuan.download;

public interface NotificationView {
    /**
     * 显示进度
     */
    void showProgress();

    /**
     * 显示下载成功
     */
    void showSuccess();

    /**
     * 显示下载失败
     */
    void showFailure();

    /**
     * 显示暂停
     */
    void showPaused();

    /**
     * 展示默认状态
     */
    void showDefault();
}
