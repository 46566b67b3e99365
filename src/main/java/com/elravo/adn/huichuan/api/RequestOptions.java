/*
 * Carries per-request settings built through the nested Builder, whose build call copies five
 * values into a new RequestOptions through the private constructor.
 */
package com.elravo.adn.huichuan.api;

public final class RequestOptions {
    /**
     * The fields are public and non-final, so a built object can still be changed after build.
     */
    public int timeoutMs;
    public String slotId;
    public long minIntervalMs;
    public long maxAgeMs;
    public boolean forceRefresh;
    /**
     * Private, so code outside this class creates one through Builder.build; the values are
     * copied, so changing the builder afterwards leaves a built object as it was.
     */
    private RequestOptions(final Builder builder) {
        this.slotId = builder.slotId;
        this.timeoutMs = builder.timeoutMs;
        this.forceRefresh = builder.forceRefresh;
        this.minIntervalMs = builder.minIntervalMs;
        this.maxAgeMs = builder.maxAgeMs;
    }

    private int getTimeoutMs() {
        return this.timeoutMs;
    }

    private String getSlotId() {
        return this.slotId;
    }

    private long getMinIntervalMs() {
        return this.minIntervalMs;
    }

    private long getMaxAgeMs() {
        return this.maxAgeMs;
    }

    private boolean isForceRefresh() {
        return this.forceRefresh;
    }

    public static final class Builder {
        public String slotId;
        public int timeoutMs;
        public boolean forceRefresh;
        public long minIntervalMs;
        public long maxAgeMs;

        /**
         * timeoutMs starts at 25000, while slotId starts null, forceRefresh false and the two long
         * fields zero, so FeedAdLoader rejects the result of a bare build() for its empty slot id.
         */
        public Builder() {
            this.timeoutMs = 25000;
        }

        private static String getSlotId(final Builder builder) {
            return builder.slotId;
        }

        private static int getTimeoutMs(final Builder builder) {
            return builder.timeoutMs;
        }

        private static boolean isForceRefresh(final Builder builder) {
            return builder.forceRefresh;
        }

        private static long getMinIntervalMs(final Builder builder) {
            return builder.minIntervalMs;
        }

        private static long getMaxAgeMs(final Builder builder) {
            return builder.maxAgeMs;
        }

        private Builder setSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        private Builder setTimeoutMs(int timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        private Builder enableForceRefresh() {
            this.forceRefresh = true;
            return this;
        }

        private Builder setMinIntervalMs(long minIntervalMs) {
            this.minIntervalMs = minIntervalMs;
            return this;
        }

        private Builder setMaxAgeMs(long maxAgeMs) {
            this.maxAgeMs = maxAgeMs;
            return this;
        }

        /**
         * Each call makes a fresh object from the builder's current values, so one builder can
         * produce several option sets.
         */
        public final RequestOptions build() {
            return new RequestOptions(this);
        }
    }

}
