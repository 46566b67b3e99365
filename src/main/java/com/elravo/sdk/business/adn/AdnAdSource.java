/*
 * Contract a bidding ad source offers the engine: a price fetch answered later through a
 * BiddingHandler, ad loading answered through a BidListener, and queries for status, price,
 * readiness, collected timings, the current adapter and the source config. notifyBid tells the
 * source whether its bid won.
 */
package com.elravo.sdk.business.adn;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.bidding.BiddingHandler;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.fetchad.BidListener;
import com.elravo.sdk.constant.AdConstants;
import com.elravo.sdk.stats.StatsTimer;

public interface AdnAdSource {

    /**
     * 获取价格,异步获取
     */
    void fetchPrice(BiddingHandler callBack);

    /**
     * 加载广告
     */
    void loadAd(BidListener callback);

    /**
     * 获取当前广告源的状态
     */
    @AdConstants.STATUS
    int getStatus();

    /**
     * 获取当前广告源的价格
     */
    double getPrice();

    /**
     * 如果通过Noah接口拉取价格,而且成功了,则返回对应的价格信息
     */
    @Nullable
    PriceInfo getPriceInfo();

    /**
     * 广告源展示是否准备好
     */
    boolean isReadyForShow();

    /**
     * 获取到运行过程中收集到的信息
     */
    StatsTimer getLinkInfo();

    /**
     * 返回当前有效的广告
     */
    AdnAdapterBase getAdAdapter();

    /**
     * 内部使用, 获取当前的广告源配置
     */
    @NonNull
    AdnConfig getAdnInfo();

    /**
     * 通知当前广告源出价结果
     *
     * @param isWin 是否胜出
     */
    void notifyBid(boolean isWin);

}
