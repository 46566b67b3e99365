/*
 * A per-slot ad cache that keeps loaded adapters ready for showing. addAdapter inserts an adapter
 * unless the slot's "cach_num" limit (default 1) is zero. It skips duplicates and re-sorts the
 * list so the best bid type and price come first. When the list grows past the limit, the adapter
 * with the earliest deadline is evicted. getAdapter and hasAdapter first purge expired or unready
 * entries. isCached decides whether preloading may continue, evicting ads that are close to
 * expiry. Every eviction is reported through StatsEventFactory with a reason.
 */
package com.elravo.app;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.cache.AdnAdapterCache;
import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.constant.AdConstants;
import com.elravo.sdk.stats.wa.StatsEventFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public final class AdCachePool implements AdnAdapterCache {

    private final String logTag = AdCachePool.class.getSimpleName();

    /**
     * Each slot key maps to a plain ArrayList. Most reads and all changes to these lists happen
     * inside synchronized methods; isBlocked reads one without the lock.
     */
    @NonNull
    private Map<String, ArrayList<AdnAdapterBase>> adCaches = new ConcurrentHashMap<>();

    @NonNull
    private AdEngineBase engine;

    public AdCachePool(@NonNull AdEngineBase engine) {
        this.engine = engine;
    }

    /**
     * Index 0 holds the highest-ranked ad because addAdToSlot keeps each list sorted. The ad is
     * removed from the cache as it is handed out.
     */
    @Nullable
    private AdnAdapterBase popCachedAd(@NonNull String slot) {
        AdnAdapterBase ad = null;
        ArrayList<AdnAdapterBase> cachedAds = adCaches.get(slot);
        if (cachedAds == null || cachedAds.isEmpty()) {
            "pop ad from cache : not found ad cache or cache is empty, slot = ".concat(String.valueOf(slot));
        } else {
            ad = cachedAds.remove(0);
        }
        return ad;
    }

    /**
     * An adapter goes when it is either not ready for show or expired. The iterator's remove is
     * used so the list can shrink during the loop.
     */
    private void removeExpiredAds(@NonNull String slot) {
        ArrayList<AdnAdapterBase> adapters = adCaches.get(slot);
        if (adapters == null || adapters.isEmpty()) {
            "remove expire ad : not found ad cache or cache is empty, slot = ".concat(String.valueOf(slot));
            return;
        }
        Iterator<AdnAdapterBase> it = adapters.iterator();
        while (it.hasNext()) {
            AdnAdapterBase adapter = it.next();
            if (!adapter.isReadyForShow() || adapter.isExpired()) {
                it.remove();
                StatsEventFactory.reportCacheClear(engine, adapter, AdConstants.ReasonDef.EXPIRED);
            }
        }
    }

    /**
     * The deadline is load time plus cache duration, and the smallest deadline loses. For example,
     * A loaded at 1000 with duration 500 has deadline 1500, and B loaded at 800 with duration 600
     * has deadline 1400, so B is removed. On a tie, the earlier index stays as the pick.
     */
    private void removeOldestAd(@NonNull String slot) {
        ArrayList<AdnAdapterBase> adapters = adCaches.get(slot);

        if (adapters == null || adapters.isEmpty()) {
            "remove oldest ad cache : not found ad cache or cache is empty, slot = ".concat(String.valueOf(slot));
            return;
        }
        AdnAdapterBase oldest = adapters.get(0);
        long oldestDeadline = oldest.getProduct().getLoadTime() + oldest.getCacheDuration();
        for (int i = 1; i < adapters.size(); i++) {
            long currentDeadline = adapters.get(i).getProduct().getLoadTime() + adapters.get(i).getCacheDuration();
            if (oldestDeadline > currentDeadline) {
                oldest = adapters.get(i);
                oldestDeadline = currentDeadline;
            }
        }
        if (adapters.remove(oldest)) {
            StatsEventFactory.reportCacheClear(engine, oldest, AdConstants.ReasonDef.POOL_FULL);
        }
    }

    /**
     * The purge runs first so a stale ad is never handed out. The result is null when nothing
     * usable is left.
     */
    @Override
    @Nullable
    public final synchronized AdnAdapterBase getAdapter(@NonNull String slot) {
        removeExpiredAds(slot);
        return popCachedAd(slot);
    }

    /**
     * The result is true whenever the slot has a list, even if the adapter was not in it; it is
     * false only when the slot was never cached.
     */
    @Override
    public final synchronized boolean removeAdapter(@NonNull AdnAdapterBase adapter) {
        String slot = adapter.getProduct().getSlotKey();
        ArrayList<AdnAdapterBase> adapters = adCaches.get(slot);
        if (adapters == null) {
            return false;
        } else {
            adapters.remove(adapter);
            return true;
        }
    }

    @Override
    public final synchronized boolean containsAdapter(@NonNull AdnAdapterBase adapter) {
        return false;
    }

    @Override
    public final synchronized boolean isAvailable(@NonNull AdnAdapterBase adapter) {
        String slot = adapter.getProduct().getSlotKey();
        ArrayList<AdnAdapterBase> currentCachedAds = adCaches.get(slot);
        return currentCachedAds != null && !currentCachedAds.isEmpty() && currentCachedAds.contains(adapter);
    }

    /**
     * The result is true once the slot holds at least "cach_num" entries. With a limit of 0 or
     * below, any existing list, even an empty one, counts as blocked.
     */
    @Override
    public final boolean isBlocked(@NonNull String slot) {
        int cacheCount = engine.getConfig().getIntConfigWithDefault(slot, "cach_num", 1);
        ArrayList<AdnAdapterBase> currentCachedAds = adCaches.get(slot);
        return currentCachedAds != null && currentCachedAds.size() >= cacheCount;
    }

    /**
     * The result is false when the limit is 0 or below, and true when the list is missing or holds
     * fewer entries than the limit. For a full list, the result is true only if at least one ad
     * was evicted as near expiry, which frees room for a new preload.
     */
    @Override
    public final synchronized boolean isCached(@NonNull String slot) {
        int cacheCount = engine.getConfig().getIntConfigWithDefault(slot, "cach_num", 1);
        if (cacheCount <= 0) {
            "The cache pool is configured to 0, do not allow preload, slot = ".concat(String.valueOf(slot));
            return false;
        }

        List<AdnAdapterBase> currentCachedAds = adCaches.get(slot);
        if (currentCachedAds == null || currentCachedAds.size() < cacheCount) {
            "allow continue preload ad : cache pool is not exist or not full, slot = ".concat(String.valueOf(slot));
            return true;
        }

        boolean hasNearExpire = false;
        // The config value is in minutes and is converted to milliseconds, so the default 15
        // becomes 900000. A negative value is clamped to 0, which leaves only unready ads subject
        // to eviction.
        int nearExpireTime = engine.getConfig().getIntConfigWithDefault(slot, "preload_near_expire_time", 15) * 60 * 1000;
        if (nearExpireTime < 0) {
            nearExpireTime = 0;
        }

        Iterator<AdnAdapterBase> it = currentCachedAds.iterator();
        while (it.hasNext()) {
            AdnAdapterBase adapter = it.next();
            long already = System.currentTimeMillis() - adapter.getProduct().getLoadTime();
            long cacheDuration = adapter.getCacheDuration();
            // Example: a 30-minute cache duration (1800000) loaded 20 minutes ago (1200000) has
            // 600000 left, which is below 900000, so the ad is removed.
            if (!adapter.isReadyForShow() || cacheDuration - already < nearExpireTime) {
                String removeMessage = "remove near preload expire ad cache, slot = " + slot + ", adn name = " + adapter.getServerConfig().getSlotId();
                it.remove();
                hasNearExpire = true;
                StatsEventFactory.reportCacheClear(engine, adapter, AdConstants.ReasonDef.NEAR_EXPIRE);
            }
        }

        String resultMessage = "continue preload ad is allowed = " + hasNearExpire + ", slot = " + slot;
        return hasNearExpire;
    }

    /**
     * The map's own list is returned, so changes by the caller affect the cache directly.
     */
    @Override
    @Nullable
    public final synchronized List<AdnAdapterBase> getAdapters(@NonNull String slot) {
        return adCaches.get(slot);
    }

    /**
     * The purge runs first. The method then looks for any non-null entry that is ready for show,
     * without removing it.
     */
    @Override
    public final synchronized boolean hasAdapter(@NonNull String slot) {
        removeExpiredAds(slot);
        ArrayList<AdnAdapterBase> cachedAds = adCaches.get(slot);
        if (cachedAds != null && !cachedAds.isEmpty()) {
            for (AdnAdapterBase cachedAd : cachedAds) {
                if (cachedAd != null && cachedAd.isReadyForShow()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public final synchronized int getPriority(String bidType) {
        return 0;
    }

    /**
     * The limit is read per slot on every call, so a config change applies on the next insert.
     */
    @Override
    public final synchronized void addAdapter(@NonNull AdnAdapterBase adapter) {
        String slot = adapter.getProduct().getSlotKey();
        int cacheSize = engine.getConfig().getIntConfigWithDefault(slot, "cach_num", 1);

        if (cacheSize <= 0) {
            "The cache pool is configured to 0, do not allow cache ad, slot = ".concat(String.valueOf(slot));
            return;
        }

        // The list is put into the map before addAdToSlot runs, because that method does nothing
        // for a slot with no list.
        ArrayList<AdnAdapterBase> currentCachedAds = adCaches.get(slot);
        if (currentCachedAds == null) {
            currentCachedAds = new ArrayList<>();
            adCaches.put(slot, currentCachedAds);
        } else if (!currentCachedAds.isEmpty()) {
            // 缓存池中已有广告时才做过期判断
            removeExpiredAds(slot);
        }
        // The duplicate check compares references, so an equal but distinct adapter object is
        // still added.
        for (AdnAdapterBase cachedAd : currentCachedAds) {
            if (cachedAd == adapter) {
                // 相同广告已在缓存中
                return;
            }
        }
        addAdToSlot(slot, adapter);
        // Since there is at most one insert per call, at most one extra entry needs to go. For
        // example, with cach_num 2 and two cached ads, a third is added, the size becomes 3, and
        // the ad with the earliest deadline is evicted, which may be the one just added.
        if (currentCachedAds.size() > cacheSize) {
            // 缓存池满释放最早过期的广告
            removeOldestAd(slot);
        }
    }

    @Override
    @Nullable
    public final synchronized JSONArray toJsonArray() {
        return null;
    }

    private static int compareAds(AdnAdapterBase adapter, AdnAdapterBase otherAdapter) {
        if (adapter.getProduct().getBidType() == otherAdapter.getProduct().getBidType()) {
            return Double.compare(otherAdapter.getProduct().getPrice(), adapter.getProduct().getPrice());
        } else if (adapter.getProduct().getBidType() < otherAdapter.getProduct().getBidType()) {
            return 1;
        } else {
            return -1;
        }
    }

    private boolean removeNearExpiredAds(@NonNull String slot, @NonNull ArrayList<AdnAdapterBase> adapters) {
        boolean ret = false;
        Iterator<AdnAdapterBase> it = adapters.iterator();
        int nearExpireTime = engine.getConfig().getIntConfigWithDefault(slot, "preload_near_expire_time", 15) * 60 * 1000;
        if (nearExpireTime < 0) {
            nearExpireTime = 0;
        }

        while (it.hasNext()) {
            AdnAdapterBase adapter = it.next();
            long already = System.currentTimeMillis() - adapter.getProduct().getLoadTime();
            long cacheDuration = adapter.getCacheDuration();
            if (!adapter.isReadyForShow() || cacheDuration - already < nearExpireTime) {
                String removeMessage = "remove near preload expire ad cache, slot = " + slot + ", adn name = " + adapter.getServerConfig().getSlotId();
                it.remove();
                ret = true;
                StatsEventFactory.reportCacheClear(engine, adapter, AdConstants.ReasonDef.NEAR_EXPIRE);
            }
        }
        return ret;
    }

    /**
     * Re-sorting after every append keeps index 0 as the next ad that popCachedAd returns.
     */
    private void addAdToSlot(@NonNull String slot, @NonNull AdnAdapterBase adapter) {
        ArrayList<AdnAdapterBase> cachedAds = adCaches.get(slot);
        if (cachedAds == null) {
            "not found ad cache, cache ad failed, slot = ".concat(String.valueOf(slot));
        } else {
            cachedAds.add(adapter);

            // 按优先级降序排序，优先级相同时按价格降序
            Collections.sort(cachedAds, new Comparator<AdnAdapterBase>() {
                @Override
                public int compare(AdnAdapterBase adapter, AdnAdapterBase otherAdapter) {
                    if (adapter.getProduct().getBidType() == otherAdapter.getProduct().getBidType()) {
                        return Double.compare(otherAdapter.getProduct().getPrice(), adapter.getProduct().getPrice());
                    } else if (adapter.getProduct().getBidType() < otherAdapter.getProduct().getBidType()) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });
        }
    }
}
