/*
 * Orders cached adapters with the higher bid type first, then by higher price within the same bid
 * type. For example, bid type 2 sorts before 1, and two ads of the same type priced 3.0 and 5.0
 * sort 5.0 first. The raw Comparator casts both arguments to AdnAdapterBase.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;

import java.util.Comparator;

/**
 * Ad 缓存排序规则
 */
public final class AdPriorityComparator implements Comparator {
    public final AdCache adCache;


    public AdPriorityComparator(AdCache adCache) {
        this.adCache = adCache;
    }


    @Override
    public final int compare(Object object1, Object object2) {
        return compareByWeight((AdnAdapterBase) object1, (AdnAdapterBase) object2);
    }

    private static int compareByWeight(AdnAdapterBase ad1, AdnAdapterBase ad2) {
        if (ad1.getProduct().getBidType() == ad2.getProduct().getBidType()) {
            return Double.compare(ad2.getProduct().getPrice(), ad1.getProduct().getPrice());
        }
        if (ad1.getProduct().getBidType() < ad2.getProduct().getBidType()) {
            return 1;
        } else {
            return -1;
        }
    }
}
