package app.download.task;

/**
 * Retry defaults: 3 attempts, 3000 ms delay, no retries counted at the start.
 */
public final class RetryPolicy {
    public int retryCount;
    public int retryDelayMillis;
    public int maxRetries;
    public RetryPolicy() {
        super();
        this.maxRetries = 3;
        this.retryCount = 0;
        this.retryDelayMillis = 3000;
    }
}
