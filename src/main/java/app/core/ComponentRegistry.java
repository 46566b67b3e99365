/*
 * Holds the downloader's shared proxy setting and declares the factory interface for segment
 * strategies. The class has no instances.
 */
package app.core;

import app.download.segment.SegmentStrategy;

/**
 * Settings and factories the downloader's parts share.
 */
public final class ComponentRegistry {

    /**
     * HTTP proxy ("host" or "host:port") for workers that may use one; none when empty.
     */
    public static String proxy;

    private ComponentRegistry() {
    }

    /**
     * Makes the segment strategies.
     */
    public interface ThreadPoolProvider {
        SegmentStrategy createDefaultStrategy();

        /**
         * type takes the values described for RequestConfig.strategyType.
         */
        SegmentStrategy createStrategy(int type);
    }
}
