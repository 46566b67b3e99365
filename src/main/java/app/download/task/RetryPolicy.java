package app.download.task;

/**
 * Retry defaults: 3 attempts, 3000 ms delay, no backoff at the start.
 */
public final class RetryPolicy {
    public int retryBackoff;
    public int retryDelayMillis;
    public int maxRetries;
    public RetryPolicy() {
        super();
        this.maxRetries = 3;
        this.retryBackoff = 0;
        this.retryDelayMillis = 3000;
    }
}
