package com.elravo.sdk.business.fetchad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.AdnAdSource;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.engine.AdTask;

import java.util.List;

/**
 * Bid outcome callbacks. BiddingSession both implements this interface and forwards results
 * through it to its owner.
 */
public interface BidListener {

    /**
     * 报价成功的时候，会回调此方法。方法中会将胜出的方案和胜出的资源。
     *
     * @param request 当前的广告请求
     * @param winAdn  胜出的广告网络
     * @param adapter 胜出的广告资源
     */
    void onBidSuccess(@NonNull AdTask request, @NonNull AdnAdSource winAdn, @Nullable List<AdnAdapterBase> adapter);

    /**
     * 报价失败的时候会回调此方法
     *
     * @param request 当前广告请求
     * @param lossAdn 上一个出现问题的报价网络
     * @param adError 错误对象
     */
    void onBidFailure(@NonNull AdTask request, @Nullable AdnAdSource lossAdn, @Nullable AdError adError);
}
