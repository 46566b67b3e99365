/*
 * Int constants for the request mode of a connection; BaseConnection starts in SINGLE.
 */
package app.download.task.http;

/** Connection request modes. */
public final class ConnectionMode {
    public static final int SINGLE = 1;
    public static final int MULTI = 2;
}
