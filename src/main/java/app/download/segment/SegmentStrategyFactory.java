/*
 * Maps a stored strategy type to a new strategy instance: 1 gives the flex strategy, and 2 or any
 * other value gives the no-flex strategy, which is also the default.
 */
package app.download.segment;

import app.core.ComponentRegistry;

public final class SegmentStrategyFactory implements ComponentRegistry.ThreadPoolProvider{
    @Override
    public SegmentStrategy createDefaultStrategy() {
        return new NoFlexSegmentStrategy();
    }

    @Override
    public SegmentStrategy createStrategy(int type) {
        switch (type) {
            case 1: {
                return new FlexSegmentStrategy();
            }
            case 2: {
                return new NoFlexSegmentStrategy();
            }
            default: {
                return new NoFlexSegmentStrategy();
            }
        }
    }
}
