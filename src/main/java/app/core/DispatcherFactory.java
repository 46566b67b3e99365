/*
 * Returns a new HttpUrlRequest bound to the given listener on every call, so each worker gets its
 * own connection.
 */
package app.core;

import app.download.task.http.Connection;
import app.download.task.http.HttpUrlRequest;

/**
 * Makes the connection of each worker.
 */
public final class DispatcherFactory {

    /**
     * The process-wide initializer that made this factory.
     */
    public final SdkInitializer initializer;

    public DispatcherFactory(SdkInitializer initializer) {
        this.initializer = initializer;
    }

    public Connection createRequest(Connection.ConnectionListener listener) {
        return new HttpUrlRequest(listener);
    }
}
