/*
 * Callbacks through which a FetchNode reports that it loaded, with a possibly null adapter list,
 * or failed; FetchAdExecutor implements them to advance its running pair of nodes.
 */
package com.elravo.sdk.business.fetchad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.engine.AdTask;

import java.util.List;

/**
 * 节点请求完成时的回调
 */
public interface NodeLoadListener {

    void onNodeLoaded(@NonNull AdTask request, @NonNull FetchNode node, @Nullable List<AdnAdapterBase> adnAdapterList);

    void onNodeFailed(@NonNull AdTask request, @NonNull FetchNode node, @Nullable AdError adError);
}
