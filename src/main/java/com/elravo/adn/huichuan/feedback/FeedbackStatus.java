/*
 * Holds the state of a report as a plain int, with named constants for 0, 1, 3 and 5, together
 * with a retry limit. The constructor always sets the retry limit to 3.
 */
package com.elravo.adn.huichuan.feedback;

/**
 * 上报状态信息
 */
public final class FeedbackStatus {
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_FINISHED = 5;


    public int state;
    public int maxRetry;

    /**
     * Any int is accepted as the state, and nothing checks it against the constants.
     */
    public FeedbackStatus(int state) {
        this.state = state;
        this.maxRetry = 3;
    }

    private int getState() {
        return state;
    }

    private void setState(int state) {
        this.state = state;
    }

    private int getMaxRetry() {
        return maxRetry;
    }

    private void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }
}
