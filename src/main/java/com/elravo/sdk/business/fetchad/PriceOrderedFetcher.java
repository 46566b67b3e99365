/*
 * Holds a list of sources and answers price questions over those that have a loaded adapter.
 * getMaxPrice reads the top price. pollBestAdapters hands out the top source's adapter and removes
 * that source, so repeated calls step down the prices. loadAdsAbove pushes every source at or
 * above a threshold into the shared AdCache, loading some of them first. The finished flag is only
 * stored and returned.
 */
package com.elravo.sdk.business.fetchad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.AdnAdSource;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.engine.AdTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 持有一批 DSP，提供当前最高价、取出最高价素材以及按价格阈值批量加载的能力。
 */
public final class PriceOrderedFetcher implements AdFetchStrategy {

    /**
     * Shared AdCache instance that loadAdsAbove fills.
     */
    public AdCache dispatcher = AdCache.CacheHolder.instance;
    
    private boolean finished;
    private List<AdnAdSource> adns;

    public PriceOrderedFetcher(List<AdnAdSource> adns) {
        this.adns = adns;
    }

    @Override
    public final void markFinished() {
        this.finished = true;
    }

    /**
     * 当前 eCPM 最高的 DSP 价格，没有可用的返回 -1。
     */
    @Override
    public final double getMaxPrice() {
        // Starts at -1, which is the result when no source has an adapter or all prices are -1 or
        // lower.
        double max = -1;
        for (AdnAdSource adn : adns) {
            if (adn.getAdAdapter() != null) {
                double price = adn.getPrice();
                if (price > max) {
                    max = price;
                }
            }
        }
        return max;
    }

    /**
     * 当前 eCPM 最高的 DSP 的可用素材。价格相同取先出现的，其 adapter 还没加载则跳过。
     * 若全部的 adapter 都不可用，返回 null。
     */
    @Override
    @Nullable
    public final List<AdnAdapterBase> pollBestAdapters() {
        AdnAdSource best = null;
        double bestPrice = -1;
        for (AdnAdSource adn : adns) {
            if (adn.getAdAdapter() != null) {
                double price = adn.getPrice();
                if (price > bestPrice) {
                    bestPrice = price;
                    best = adn;
                }
            }
        }

        // The chosen source is removed from the list. With prices 5, 9, 9 this call returns the
        // first 9, the next call the second 9, then 5.
        if (best != null) {
            List<AdnAdapterBase> list = new ArrayList<>();
            if (best.getAdAdapter() != null) {
                list.add(best.getAdAdapter());
            }
            adns.remove(best);
            return list;
        }

        return null;
    }

    @Override
    public final boolean isFinished() {
        return this.finished;
    }

    /**
     * 处理所有 eCPM 大于等于阈值的 DSP：已有素材的直接放入缓存，没有素材且满足条件的尝试加载，加载成功后放入缓存。
     */
    @Override
    public final void loadAdsAbove(double price) {
        for (AdnAdSource adn : adns) {
            // Inclusive: a threshold of 5 takes sources priced exactly 5.
            if (adn.getPrice() >= price) {
                AdnAdapterBase adapter = adn.getAdAdapter();
                if (adapter != null) {
                    dispatcher.addAd(adapter);
                } else if (adn.getAdnInfo().isThirdBidType()) {
                    adn.loadAd(new BidListener() {
                        @Override
                        public void onBidSuccess(@NonNull AdTask adTask,
                                               @NonNull AdnAdSource adnAdSource,
                                               @Nullable List<AdnAdapterBase> adapters) {
                            AdnAdapterBase adapter = adn.getAdAdapter();
                            if (adapter != null) {
                                dispatcher.addAd(adapter);
                            }
                        }

                        @Override
                        public void onBidFailure(@NonNull AdTask adTask,
                                                   @Nullable AdnAdSource adnAdSource,
                                                   @Nullable AdError adError) {
                            // 加载失败不做处理
                        }
                    });
                }
            }
        }
    }
}
