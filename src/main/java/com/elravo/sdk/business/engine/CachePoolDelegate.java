/*
 * Forwards every AdnAdapterCache call unchanged to the cache returned by the engine's
 * getAdCacheStrategy, which it reads once in the constructor. AdEngine builds one for the first
 * engine it sees and uses it for preload, cache and sync lookups and for storing preloaded
 * adapters.
 */
package com.elravo.sdk.business.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.cache.AdnAdapterCache;

import java.util.List;

import org.json.JSONArray;

public final class CachePoolDelegate implements AdnAdapterCache {

    /**
     * Fixed at construction; if the engine later replaces its cache, this delegate keeps the old
     * one.
     */
    private AdnAdapterCache adCache;

    public CachePoolDelegate(@NonNull AdEngineBase engine) {
        adCache = engine.getAdCacheStrategy();
    }

    @Override
    @Nullable
    public final AdnAdapterBase getAdapter(@NonNull String slotId) {
        // Null when the wrapped cache has nothing for the slot; AdEngine then dispatches a cache
        // load or fails a sync load.
        return adCache.getAdapter(slotId);
    }

    @Override
    public final void addAdapter(@NonNull AdnAdapterBase adapter) {
        adCache.addAdapter(adapter);
    }

    @Override
    public final boolean containsAdapter(@NonNull AdnAdapterBase adapter) {
        return adCache.containsAdapter(adapter);
    }

    @Override
    public final boolean removeAdapter(@NonNull AdnAdapterBase adapter) {
        return adCache.removeAdapter(adapter);
    }

    @Override
    @Nullable
    public final List<AdnAdapterBase> getAdapters(@NonNull String slotId) {
        return adCache.getAdapters(slotId);
    }

    @Override
    public final boolean isCached(@NonNull String slotId) {
        return adCache.isCached(slotId);
    }

    @Override
    public final boolean isAvailable(@Nullable AdnAdapterBase adnAdapterBase) {
        return adCache.isAvailable(adnAdapterBase);
    }

    @Override
    public final boolean hasAdapter(String slotId) {
        return adCache.hasAdapter(slotId);
    }

    @Override
    public final int getPriority(String slotId) {
        return adCache.getPriority(slotId);
    }

    @Override
    public final boolean isBlocked(@NonNull String slotId) {
        return adCache.isBlocked(slotId);
    }

    @Override
    public final JSONArray toJsonArray() {
        return adCache.toJsonArray();
    }
}
