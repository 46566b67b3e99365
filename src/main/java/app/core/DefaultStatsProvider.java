/*
 * Returns a new RafFileWriter on every call, so no writer is shared between workers.
 */
package app.core;

import app.download.task.io.FileWriter2;
import app.download.task.io.RafFileWriter;

/**
 * Makes the writer of each worker.
 */
public final class DefaultStatsProvider {

    /**
     * The process-wide initializer that made this factory.
     */
    public final SdkInitializer initializer;

    public DefaultStatsProvider(SdkInitializer initializer) {
        this.initializer = initializer;
    }

    public FileWriter2 createWriter() {
        return new RafFileWriter();
    }
}
