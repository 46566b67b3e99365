/*
 * Tries the adn sources of one node in config order, one at a time, and stops at the first that
 * returns adapters. The constructor turns each config into a handler through AdnAdFactory and
 * queues it. start and each listener callback then poll the next handler. An empty result or a
 * failure moves on; a success goes to the inherited onBidSuccess. Once the queue runs dry, the
 * failure goes to onBidFailure, and either way the queue is then cleared.
 */
package com.elravo.sdk.business.fetchad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.AdnAdFactory;
import com.elravo.sdk.business.adn.AdnAdSource;
import com.elravo.sdk.business.adn.BaseAdnHandler;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

public final class SequentialFetchNode extends FetchNode {

    /**
     * FIFO queue; poll returns null once it is empty, which loadNextAdn reports as false.
     */
    private Queue<AdnAdSource> pendingAdns = new ArrayDeque<>();

    public SequentialFetchNode(int mPriority, @NonNull AdTask task, @NonNull NodeLoadListener listener,
                               @NonNull List<AdnConfig> adnConfigs) {
        super(mPriority, task, listener, adnConfigs);
        /**
         * 根据adn的配置创建具体的Adn加载类。
         */
        enqueueAdns();
    }

    private void enqueueAdns() {
        for (AdnConfig adnConfig : adnConfigs) {
            if (adnConfig != null) {
                // Null configs, and configs for which the factory returns no handler, are left
                // out, so the queue can be shorter than adnConfigs.
                BaseAdnHandler adSource = AdnAdFactory.createHandler(adnConfig, context);
                if (adSource != null) {
                    pendingAdns.offer(adSource);
                }
            }
        }
    }

    @Override
    public void start() {
        String message = "adn size:" + adnConfigs.size();
        if (!loadNextAdn()) {
            // With no handler at all the node fails at once with NO_FILL and a null source.
            onNodeFailed(context, null, AdError.NO_FILL);
        }
    }

    @Override
    public int getType() {
        // Matches adn_node_type 1, which the executor uses to build this node type.
        return 1;
    }

    /**
     * Returns true when a handler was started and false when the queue was empty. The callbacks
     * call it again, so handlers run strictly one after another.
     */
    public boolean loadNextAdn() {
        AdnAdSource hb = pendingAdns.poll();
        if (hb != null) {
            String adnNameMessage = "adn name:" + hb.getAdnInfo().getAdnNameById();
            String adTypeMessage = "ad type:" + hb.getAdnInfo().getAdFormatName();
            hb.loadAd(new BidListener() {
                @Override
                public void onBidSuccess(@NonNull AdTask task, @NonNull AdnAdSource adnAdSource, @Nullable List<AdnAdapterBase> adapters) {
                    if (adapters == null || adapters.isEmpty()) {
                        if (!loadNextAdn()) {
                            onNodeFailed(task, adnAdSource, AdError.NO_FILL);
                        }
                    } else {
                        SequentialFetchNode.this.onBidSuccess(task, adnAdSource, adapters);
                        // Clearing after a success keeps any remaining handler from being started.
                        clearPending();
                    }
                }

                @Override
                public void onBidFailure(@NonNull AdTask task, @Nullable AdnAdSource adnAdSource, @Nullable AdError error) {
                    if (!loadNextAdn()) {
                        // Only the error of the last handler tried is passed up.
                        onNodeFailed(task, adnAdSource, error);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Reports the node's failure through onBidFailure, then empties the queue so no later callback
     * starts another handler.
     */
    public void onNodeFailed(@NonNull AdTask task, @Nullable AdnAdSource adn, @Nullable AdError error) {
        onBidFailure(task, adn, error);
        clearPending();
    }

    public void clearPending() {
        pendingAdns.clear();
    }
}
