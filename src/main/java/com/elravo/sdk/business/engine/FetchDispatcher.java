/*
 * Chooses a fetch strategy for each task and relays its result to the listener given at
 * construction, which AdEngine sets to itself; each executor gets this dispatcher as its listener.
 */
package com.elravo.sdk.business.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.config.local.LocalConfig;
import com.elravo.sdk.business.fetchad.AbstractFetchTask;
import com.elravo.sdk.business.fetchad.AdLoadListener2;
import com.elravo.sdk.business.fetchad.BiddingFetchStrategy;
import com.elravo.sdk.business.fetchad.FetchAdExecutor;
import com.elravo.sdk.business.fetchad.FetchAdExecutor2;
import com.elravo.sdk.business.fetchad.SerialFetchStrategy;

import java.util.List;
import java.util.UUID;

/**
 * 为广告加载执行环节的一环，用于在已经有完整配置情况下，分发具体的执行策略。
 */
public final class FetchDispatcher implements AdLoadListener2 {

    @NonNull
    private AdLoadListener2 fetchAdapter;

    /**
     * @param fetchAdapter 请求执行结果会丢给这个类
     */
    public FetchDispatcher(@NonNull AdLoadListener2 fetchAdapter) {
        this.fetchAdapter = fetchAdapter;
    }

    public final void dispatch(@NonNull AdTask task) {

        // Every dispatch overwrites taskId with a fresh UUID.
        task.taskId = UUID.randomUUID().toString();
        String msg = "taskId:" + task.taskId;
        msg = "slotKey:" + task.slotId;
        msg = "adtype:" + task.adType;
        msg = "loadtype:" + task.loadType;
        // The server key fet_type, with LocalConfig.DEFAULT_FET_TYPE passed as the default,
        // selects the executor: 1 FetchAdExecutor, 3 SerialFetchStrategy, 4 BiddingFetchStrategy,
        // and any other value FetchAdExecutor2. Example: 2 yields FetchAdExecutor2.
        int currentType = task.engine.getConfig().getIntConfigWithDefault(task.slotId, "fet_type", LocalConfig.DEFAULT_FET_TYPE);
        AbstractFetchTask fetchAdExecutor;
        switch (currentType) {
            case 1:
                fetchAdExecutor = new FetchAdExecutor(task, this);
                break;
            case 3:
                fetchAdExecutor = new SerialFetchStrategy(task, this);
                break;
            case 4:
                fetchAdExecutor = new BiddingFetchStrategy(task, this);
                break;
            default:
                fetchAdExecutor = new FetchAdExecutor2(task, this);
        }

        fetchAdExecutor.start();
    }

    @Override
    public final void onLoadSucceeded(@NonNull AdTask adTask, @Nullable List<AdnAdapterBase> adapters) {
        // Passed on unchanged; AdEngine delivers only the first adapter.
        fetchAdapter.onLoadSucceeded(adTask, adapters);
    }

    @Override
    public final void onLoadFailed(@NonNull AdTask adTask, @Nullable AdError error) {
        // A null error becomes INTERNAL_ERROR, so AdEngine never gets a null error from this path.
        error = (error != null) ? error : AdError.INTERNAL_ERROR;
        String msg = " error message: " + error.getErrorMessage();
        msg += " error code: " + error.getErrorCode();
        msg += " error subcode: " + error.getErrorSubCode();
        fetchAdapter.onLoadFailed(adTask, error);
    }
}
