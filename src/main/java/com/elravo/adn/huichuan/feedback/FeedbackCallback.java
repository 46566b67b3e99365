/*
 * Receives whether one feedback request succeeded, so the sender can retry.
 */
package com.elravo.adn.huichuan.feedback;

/**
 * 上报重试回调
 */
public interface FeedbackCallback {
    void onResult(boolean success);
}
