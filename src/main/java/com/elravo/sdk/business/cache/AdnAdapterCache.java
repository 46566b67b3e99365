/*
 * Declares the contract for a cache of ad network adapters: checks whether a category is cached or
 * blocked and whether an adapter is available, adds, removes and finds adapters, looks them up by
 * tag or ad type, reports a priority per tag and exports the cache as a JSON array.
 */
package com.elravo.sdk.business.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;

import java.util.List;

import org.json.JSONArray;

/**
 * Adapter 的缓存
 */
public interface AdnAdapterCache {

    /**
     * 缓存相关逻辑
     */
    boolean isCached(@NonNull String category);

    boolean isAvailable(@Nullable AdnAdapterBase adapter);

    boolean isBlocked(@NonNull String category);

    //更新缓存相关逻辑
    void addAdapter(@NonNull AdnAdapterBase adnAdapter);

    boolean removeAdapter(@NonNull AdnAdapterBase adnAdapter);

    boolean containsAdapter(@NonNull AdnAdapterBase adnAdapter);

    boolean hasAdapter(String tag);

    //缓存取用相关逻辑
    @Nullable
    AdnAdapterBase getAdapter(@NonNull String tag);

    @Nullable
    List<AdnAdapterBase> getAdapters(@NonNull String adType);

    int getPriority(String tag);

    JSONArray toJsonArray();
}
