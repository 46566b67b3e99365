/*
 * Holds the device id that the SDK kept from an earlier run.
 */
package app.cache;

/**
 * What the SDK keeps about the device between runs.
 */
public final class CacheEntry {

    public String utdid;

    public CacheEntry(String utdid) {
        this.utdid = utdid;
    }
}
