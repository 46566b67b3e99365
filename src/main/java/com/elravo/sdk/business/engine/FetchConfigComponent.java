/*
 * Starts the per-slot config load for a task, building a new FetchCfgBySlotManager on each call
 * and passing it the stored callback.
 */
package com.elravo.sdk.business.engine;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.config.server.FetchCfgBySlotManager;

public final class FetchConfigComponent {
    private static final String TAG = "FetchConfigComponent";

    /**
     * AdEngine constructs this with itself, and AdEngine.load reads this field to build its own
     * manager.
     */
    @NonNull
    public FetchCallback engine;

    public FetchConfigComponent(@NonNull FetchCallback engine) {
        this.engine = engine;
    }

    private void fetchConfig(AdTask adTask) {
        FetchCfgBySlotManager fetchCfgBySlotManager = new FetchCfgBySlotManager(adTask, engine);
        fetchCfgBySlotManager.fetchSlotConfig(adTask, false);
    }

    public final void startConfigFetch(AdTask adTask) {
        FetchCfgBySlotManager fetchCfgBySlotManager = new FetchCfgBySlotManager(adTask, engine);
        fetchCfgBySlotManager.loadSlotConfig(adTask);
    }

    public interface FetchCallback {

        void onLoadStart(AdTask adTask);

        void onConfigError(AdTask task);
    }

}
