/*
 * One eager instance holds the downloader's factories. init stores the application context rather
 * than the context passed in, so no activity is kept. The strategy factory is created on first use
 * under the instance lock.
 */
package app.core;

import android.content.Context;

import app.download.segment.SegmentStrategyFactory;

/**
 * The downloader's process-wide state: the application context and the factories of writers,
 * connections and segment strategies.
 */
public final class SdkInitializer {

    public static SdkInitializer instance = new SdkInitializer();
    /**
     * Null until init runs.
     */
    public static Context appContext;

    /**
     * These are not created here, unlike the strategy factory.
     */
    public DefaultStatsProvider writerFactory;
    public DispatcherFactory connectionFactory;
    private ComponentRegistry.ThreadPoolProvider strategyFactory;

    private SdkInitializer() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * synchronized, so concurrent first calls share one SegmentStrategyFactory.
     */
    public synchronized ComponentRegistry.ThreadPoolProvider getSharedStrategyFactory() {
        if (strategyFactory == null) {
            strategyFactory = new SegmentStrategyFactory();
        }
        return strategyFactory;
    }
}
