/*
 * Lets a BiddingSession get its ordered bidder queue and report when its auction ends.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.sdk.business.adn.AdnAdSource;

import java.util.List;
import java.util.Queue;

public interface WaterfallSelector {

    /**
     * 将报价列表进行排序
     */
    Queue<AdnAdSource> sortBidders(List<AdnAdSource> sspList);

    void onWaterfallDone();
}
