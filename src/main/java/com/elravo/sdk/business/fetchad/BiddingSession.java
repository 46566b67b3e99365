/*
 * Runs one auction over a list of sources, one at a time. The constructor asks the
 * WaterfallSelector for the ordered pendingQueue, and start() arms a timeout and tries the head.
 * Each source either wins at once because it already holds an adapter, or is marked with
 * notifyBid(true) and loaded with this session passed as its listener; a failure moves on to the
 * next source. The auction ends through finish or failBidding, which tell the selector, then the
 * outer listener, then call release(). release() marks unused sources with notifyBid(false), drops
 * both callbacks and cancels the timeout.
 */
package com.elravo.sdk.business.fetchad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.AdnAdSource;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.stats.session.SessionStatsEvents;
import com.elravo.sdk.stats.wa.StatsEventFactory;
import com.elravo.sdk.util.TaskScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public final class BiddingSession implements BidListener {

    public AdTask engine;
    @NonNull
    public List<AdnAdSource> adnList;

    @Nullable
    private BidListener listener;
    /**
     * Sources still waiting to be tried, in the selector's order; loadNextAdn removes them one by
     * one and release() empties the rest.
     */
    private Queue<AdnAdSource> pendingQueue;
    @Nullable
    private WaterfallSelector callback;

    public BiddingSession(@NonNull AdTask context, @NonNull List<AdnAdSource> list, @NonNull BidListener listener, WaterfallSelector selector) {
        this.engine = context;
        this.adnList = list;
        this.listener = listener;
        this.callback = selector;
        this.pendingQueue = selector.sortBidders(list);
    }

    /**
     * 开始加载报价
     */
    public final void start() {
        // Only peeks at the head for the stats report, so loadNextAdn still tries it first.
        AdnAdSource bestBidAdn = pendingQueue.peek();
        if (bestBidAdn != null) {
            // log it
            StatsEventFactory.reportTaskBidResult(engine, 1, bestBidAdn);
            String winAdnMessage = "win adn name:" + bestBidAdn.getAdnInfo().getAdnNameById();
            String adTypeMessage = "ad type:" + bestBidAdn.getAdnInfo().getAdFormatName();
        }
        // A bidder that already has an adapter succeeds synchronously here, so the timeout is
        // scheduled first and release() can cancel it.
        startTimeout();
        boolean hasAdnSource = loadNextAdn();
        if (!hasAdnSource) {
            // With an empty queue the timeout is already scheduled; release() inside failBidding
            // cancels it.
            failBidding(engine, null, AdError.NO_FILL);
        }
    }

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Runs only if the auction has not ended within the delay; sources still queued get
            // notifyBid(false) through release(), while the one being loaded was already polled
            // from the queue.
            SessionStatsEvents.reportAuction(engine, -1, adnList);
            failBidding(engine, null, AdError.BIDDING_NODE_TIMEOUT);
        }
    };

    /**
     * 启动竞价超时的计时
     */
    private void startTimeout() {
        ServerConfig serverConfig = engine.engine.getConfig();
        // The delay is read per slot from adn_lnr_tmt in milliseconds, defaulting to 30000, that
        // is 30 s.
        long timeoutMs = serverConfig.getLongConfigWithDefault(engine.slotId, "adn_lnr_tmt", 30000L);

        TaskScheduler.postDelayed(1, timeoutTask, timeoutMs);
        String timeoutMessage = "timeout:".concat(String.valueOf(timeoutMs));
    }

    /**
     * 关闭竞价超时的计时
     */
    private void cancelTimeout() {
        TaskScheduler.cancel(timeoutTask);
    }

    /**
     * 释放竞价节点所占用的资源
     */
    private void release() {
        while (!pendingQueue.isEmpty()) {
            AdnAdSource adn = pendingQueue.poll();
            adn.notifyBid(false);
        }
        // With both callbacks null, any onBidSuccess or onBidFailure arriving after the auction
        // ended forwards nothing to the listener or selector.
        this.listener = null;
        this.callback = null;

        // cancel timer
        TaskScheduler.cancel(timeoutTask);
    }

    /**
     * Returns false only when the queue is empty. A true result does not mean the auction is still
     * open, because a source that already has an adapter finishes it before this returns.
     */
    private boolean loadNextAdn() {
        AdnAdSource curAdn = pendingQueue.poll();
        if (curAdn == null) {
            return false;
        }
        AdnAdapterBase adapter = curAdn.getAdAdapter();
        if (adapter != null) {
            List<AdnAdapterBase> adnAdapters = new ArrayList<>();
            adnAdapters.add(adapter);
            onBidSuccess(engine, curAdn, adnAdapters);
        } else {
            curAdn.notifyBid(true);
            // This session is passed to loadAd as the listener for the source's outcome.
            curAdn.loadAd(this);
        }
        return true;
    }

    /**
     * 填充竞价失败的方法。此方法被调用，说明本次竞价已经没有后续的方案了，整个竞价过程已经结束，并且没有产生任何的可用余量。
     *
     * @param request  当前的广告请求
     * @param lossAdn  竞价失败时产生对象
     * @param adnError 错误对象
     */
    public final void failBidding(@NonNull AdTask request, @Nullable AdnAdSource lossAdn, @Nullable AdError adnError) {
        if (callback != null) {
            callback.onWaterfallDone();
        }

        if (listener != null) {
            listener.onBidFailure(request, lossAdn, adnError);
        }
        release();
    }

    @Override
    public void onBidSuccess(@NonNull AdTask request, @NonNull AdnAdSource curAdn, @Nullable List<AdnAdapterBase> adnAdapterInfo) {
        // Each win reports the auction with the whole source list before the result is passed on.
        SessionStatsEvents.reportAuction(engine, 1, adnList);
        finish(request, curAdn, adnAdapterInfo);
    }

    /**
     * 正常填充代码
     *
     * @param request 当前的广告请求
     * @param winAdn  上一个竞价成功的广告网络
     * @param adapter 上一个竞价成功的加载成功的广告资源
     */
    private void finish(@NonNull AdTask request, @NonNull AdnAdSource winAdn, @Nullable List<AdnAdapterBase> adapter) {
        // Same order as failBidding: selector first, then listener, then release().
        if (callback != null) {
            callback.onWaterfallDone();
        }

        if (listener != null) {
            listener.onBidSuccess(request, winAdn, adapter);
        }

        release();
    }

    @Override
    public void onBidFailure(@NonNull AdTask request, @Nullable AdnAdSource lossAdn, @Nullable AdError adnError) {
        // 比价失败，需要切换到下一个广告源
        boolean needsNext = loadNextAdn();
        // Only once no source is left does the last failing source and its error become the
        // auction's failure, after the auction is reported.
        if (!needsNext) {
            SessionStatsEvents.reportAuction(engine, 1, adnList);
            failBidding(request, lossAdn, adnError);
        }
    }
}
