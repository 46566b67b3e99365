/*
 * Base for one fetch layer, holding its adn configs, the owning AdTask, a layer number and an
 * AdFetchStrategy; subclasses implement start and getType. As a BidListener, it forwards the first
 * success or failure to its NodeLoadListener and then clears the listener, so any later result is
 * ignored.
 */
package com.elravo.sdk.business.fetchad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.AdnAdSource;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;

import java.util.List;

public abstract class FetchNode implements BidListener {
    @NonNull
    public List<AdnConfig> adnConfigs;
    @Nullable
    public NodeLoadListener listener;
    @NonNull
    public AdTask context;
    public int layer;
    /**
     * Not set by this constructor, so getStrategy returns null until a subclass assigns a
     * strategy.
     */
    public AdFetchStrategy strategy;

    public abstract void start();

    /**
     * 某个adn 加载失败
     */
    @Override
    public final void onBidFailure(@NonNull AdTask task, @Nullable AdnAdSource adnAdSource, @Nullable AdError error) {
        // The null-to-INTERNAL_ERROR replacement only feeds the message strings; the listener
        // still receives the original error, which may be null.
        AdError logError = error;
        if (null == logError) {
            logError = AdError.INTERNAL_ERROR;
        }
        if (adnAdSource != null) {
            String str = "adn name:" + adnAdSource.getAdnInfo().getAdnNameById();
            str = "error code:" + logError.getErrorCode();
            str = "sub error code:" + logError.getErrorSubCode();
            str = "error message:" + logError.getErrorMessage();
        } else {
            String str =  "error code:" + logError.getErrorCode();
            str =  "sub error code:" + logError.getErrorSubCode();
            str =  "error message:" + logError.getErrorMessage();
        }

        if (listener != null) {
            listener.onNodeFailed(task, this, error);
        }
        // Clearing the listener here, and after a success below, makes reporting one-shot across
        // both callbacks.
        listener = null;
    }

    /**
     * 某个adn 加载成功
     */
    @Override
    public final void onBidSuccess(@NonNull AdTask task, @NonNull AdnAdSource adnAdSource, @Nullable List<AdnAdapterBase> ads) {
        // ads may be null; ConcurrentFetchNode passes null when it reports success.
        String str = "adn name:" + adnAdSource.getAdnInfo().getAdnNameById();
        if (listener != null) {
            listener.onNodeLoaded(task, this, ads);
        }
        listener = null;
    }

    @Nullable
    public final AdFetchStrategy getStrategy() {
        return strategy;
    }

    public abstract int getType();

    public FetchNode(int layer, @NonNull AdTask context, @NonNull NodeLoadListener listener, @NonNull List<AdnConfig> adnConfigs) {
        this.layer = layer;
        this.context = context;
        this.listener = listener;
        this.adnConfigs = adnConfigs;
    }

    public final int getLayer() {
        return layer;
    }

    /**
     * An annotation type used only as a holder for the node type values 1 to 4; the concurrent
     * node returns 3 and the bidding node returns 4.
     */
    public @interface FetchNodeType {

        int TYPE_FIRST = 1;

        int TYPE_SECOND = 2;

        int TYPE_THIRD = 3;

        int TYPE_FOURTH = 4;
    }


}
