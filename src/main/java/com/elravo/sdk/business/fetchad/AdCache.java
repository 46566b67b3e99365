/*
 * Process-wide singleton, reached through CacheHolder.instance, that keeps loaded ad adapters per
 * slot id. Each slot's list is re-sorted by AdPriorityComparator after every insert. Entries that
 * are expired or not ready for show are pruned before an add or a pop. popAd removes and returns
 * the first entry matching the slot, placement id and adn id. The public methods synchronize on
 * the instance, so changes to the plain ArrayLists do not overlap.
 */
package com.elravo.sdk.business.fetchad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdCache {
    private final String logTag = AdCache.class.getSimpleName();
    @NonNull
    private Map<String, ArrayList<AdnAdapterBase>> cache = new ConcurrentHashMap<>();
    private static AdCache getInstance() {
        return CacheHolder.instance;
    }

    /**
     * The instance is created when this holder class is first initialised, which is the first read
     * of CacheHolder.instance.
     */
    public static final class CacheHolder {
        public static AdCache instance = new AdCache();
    }

    private AdCache() {
    }

    public final synchronized void addAd(@NonNull AdnAdapterBase ad) {
        String slot = ad.getProduct().getSlotId();
        ArrayList<AdnAdapterBase> adList = cache.get(slot);

        // The first ad for a slot creates its list; an existing non-empty list is pruned first, so
        // stale entries are not kept alongside the new one.
        if (null == adList) {
            adList = new ArrayList<>();
            cache.put(slot, adList);
        } else {
            if (!adList.isEmpty()) {
                removeExpiredAds(slot);
            }
        }

        // Compares by reference, so adding the same adapter object twice is ignored, while a
        // distinct but equal adapter is still added.
        for (AdnAdapterBase oldAd : adList) {
            if (oldAd == ad) {
                return;
            }
        }
        insertAd(slot, ad);
    }

    /**
     * 1、判断pop的Ad是否过期
     * 2、移除 cache 里的过期Ad
     */
    @Nullable
    public final synchronized AdnAdapterBase popAd(@NonNull String slot, String placementId, int adnId) {
        // Pruning before the search ensures an expired or not-ready ad is never returned.
        removeExpiredAds(slot);
        ArrayList<AdnAdapterBase> adList = cache.get(slot);

        if (adList != null && !adList.isEmpty()) {
            for (AdnAdapterBase ad : adList) {
                // Matches the config's slotId against the slot argument; only the first match is
                // removed.
                if (ad.getServerConfig().slotId.equals(slot) && ad.getServerConfig().getPlacementId().equals(placementId) && ad.getServerConfig().getAdnId() == adnId) {
                    // Removing inside the for-each loop is followed at once by a return, so the
                    // iteration never continues over the changed list.
                    adList.remove(ad);
                    return ad;
                }
            }
            return null;
        } else {
            "pop ad from cache : not found ad cache or cache is empty, slot = ".concat(String.valueOf(slot));
            return null;
        }
    }

    /**
     * 插入 Ad
     */
    private void insertAd(@NonNull String slot, @NonNull AdnAdapterBase ad) {
        ArrayList<AdnAdapterBase> adList = cache.get(slot);
        if (null == adList) {
            "not found ad form huichuan sub cache, slot = ".concat(String.valueOf(slot));
            return;
        }

        adList.add(ad);
        // The list is fully re-sorted after each add, so among the entries that match in popAd,
        // the first one found ranks highest by the comparator.
        Collections.sort(adList, new AdPriorityComparator(this));
    }

    /**
     * 1、移除 cache 里的过期Ad
     * 2、移除 cache 里无效的 Ad, 按规则失效
     */
    private void removeExpiredAds(@NonNull String slot) {
        ArrayList<AdnAdapterBase> ads = cache.get(slot);
        if (ads == null || ads.isEmpty()) {
            "remove expire ad : not found ad cache or cache is empty, slot = ".concat(String.valueOf(slot));
            return;
        }

        // An explicit iterator is used so entries can be removed while walking the list.
        for (Iterator<AdnAdapterBase> iterator  = ads.iterator(); iterator.hasNext();) {
            AdnAdapterBase ad = iterator.next();
            // Ads that are not yet ready for show are removed as well, not only expired ones.
            if (ad.isExpired() || !ad.isReadyForShow()) {
                String log = "remove expire ad from huichuan sub cache, slot = " + slot + ", adn name = " + ad.getServerConfig().getAdnNameById();
                iterator.remove();
            }
        }
    }
}
