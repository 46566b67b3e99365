/*
 * Runs the bidding stage for one layer. start() hands the configs whose bid type is 2 to a bidding
 * run that is stored on the task as context.bidding. It then always starts a BidRequestTask over
 * every config, with this node as the dispatcher. As a BiddingDispatcher it also provides
 * startBidding, which opens a BiddingSession that uses this node both as bid listener and as
 * WaterfallSelector, so sortBidders sets the auction order and its cut-off.
 */
package com.elravo.sdk.business.fetchad;

import androidx.annotation.NonNull;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.AdnAdSource;
import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.bidding.BidRequestTask;
import com.elravo.sdk.business.bidding.BiddingDispatcher;
import com.elravo.sdk.business.bidding.BiddingInfo;
import com.elravo.sdk.business.bidding.ParallelBidding;
import com.elravo.sdk.business.bidding.SequentialBidding;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdTask;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

public final class BiddingNode extends FetchNode implements BiddingDispatcher, WaterfallSelector {

    public BiddingNode(int layer, @NonNull AdTask context, @NonNull NodeLoadListener listener, @NonNull List<AdnConfig> adns) {
        super(layer, context, listener, adns);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void start() {
        List<AdnConfig> hasBiddingAdns = new ArrayList<>();
        for (AdnConfig adn : adnConfigs) {
            if (2 == adn.getBidType()) {
                hasBiddingAdns.add(adn);
            }
        }

        if (!hasBiddingAdns.isEmpty()) {
            // A task bid type of 0 picks a ParallelBidding run and any other value a
            // SequentialBidding one; both take their arguments from this BiddingInfo.
            BiddingInfo bidInfo = new BiddingInfo(context, hasBiddingAdns, layer);
            (bidInfo.task.getBidType() == 0 ? new ParallelBidding(bidInfo.task, bidInfo, bidInfo.adns, bidInfo.layer, bidInfo.listener) : new SequentialBidding(bidInfo.task, bidInfo, bidInfo.adns, bidInfo.layer, bidInfo.listener)).start();
            context.bidding = bidInfo;
        }

        // 无论竞价成功失败，都开始接下去的请求
        new BidRequestTask(context, this, adnConfigs).start();
    }

    @Override
    public void onBidTimeout() {
        // A timeout is reported as a bid failure with no losing source and BIDDING_ERROR.
        onBidFailure(context, null, AdError.BIDDING_ERROR);
    }

    /**
     * Returns the sources to try, in order, capped by the slot's adn_lnr_num setting (default 3).
     * Example with prices A=5, B=3 (has retries, retryCount 2), C=4 (no retries) and D=2 (has
     * retries, retryCount 1): the price sort gives A,C,B,D. A is held out as the top bid and the
     * rest become D,B,C. The final order is A,D,B,C with priorities 0 to 3, and the queue holds
     * A,D,B.
     */
    @Override
    public Queue<AdnAdSource> sortBidders(List<AdnAdSource> sspList) {
        Queue<AdnAdSource> queue = new ArrayDeque<>();

        List<AdnAdSource> canBids = new ArrayList<>();
        for (AdnAdSource adn : sspList) {
            // Sources without PriceInfo or with a negative price are dropped; if none remain, the
            // empty queue makes BiddingSession fail with NO_FILL.
            if (adn.getPriceInfo() != null && adn.getPriceInfo().price >= 0d) {
                canBids.add(adn);
            }
        }

        if (canBids.isEmpty()) {
            return queue;
        }

        Collections.sort(canBids, (left, right) -> Double.compare(right.getPrice(), left.getPrice()));

        // The highest price is taken out before the second sort, so it stays first whatever its
        // retry state.
        AdnAdSource maxPrice = canBids.remove(0);

        // Sources with retries come before those without; among them fewer retries go first, and
        // equal cases fall back to higher price first.
        Collections.sort(canBids, (left, right) -> {
            // 如果有补发就优先放到前面
            if (left.getAdnInfo().hasRetries()) {
                if (right.getAdnInfo().hasRetries()) {
                    int leftRetry = left.getAdnInfo().retryCount;
                    int rightRetry = right.getAdnInfo().retryCount;
                    if (leftRetry < rightRetry) {
                        return -1;
                    } else if (leftRetry > rightRetry) {
                        return 1;
                    } else {
                        return Double.compare(right.getPrice(), left.getPrice());
                    }
                } else {
                    return -1;
                }
            } else {
                if (right.getAdnInfo().hasRetries()) {
                    return 1;
                } else {
                    return Double.compare(right.getPrice(), left.getPrice());
                }
            }
        });

        canBids.add(0, maxPrice);

        ServerConfig serverConfig = context.engine.getConfig();
        int bidRequestCount = serverConfig.getIntConfigWithDefault(context.slotId, "adn_lnr_num", 3);
        for (int i = 0; i < canBids.size(); i++) {
            AdnAdSource adnAdSource = canBids.get(i);
            PriceInfo priceInfo = adnAdSource.getPriceInfo();
            if (priceInfo != null) {
                // Every candidate gets a priority equal to its final position, including those
                // beyond the cap that are not queued.
                priceInfo.priority = i;
            }
            if (i < bidRequestCount) {
                queue.offer(adnAdSource);
            }
        }

        return queue;
    }

    @Override
    public void startBidding(List<AdnAdSource> list) {
        // The session sorts the list when it is constructed and reports back to this node as both
        // listener and selector.
        BiddingSession biddingSession = new BiddingSession(context, list, this, this);
        biddingSession.start();
    }

    @Override
    public void onWaterfallDone() {

    }
}
