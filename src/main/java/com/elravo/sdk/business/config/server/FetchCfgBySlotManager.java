/*
 * Loads the config of one slot and reports the outcome to a FetchCallback: onLoadStart when a
 * config is ready, onConfigError when none can be had. fetchSlotConfig uses a saved unexpired slot
 * config first, then one supplied by the task's drive policy. Only when neither is available does
 * it request the server. A primary url failure retries on the backup url; a backup failure ends in
 * onConfigError. The network callbacks always use the task given to the constructor, not the
 * context passed to fetchSlotConfig.
 */
package com.elravo.sdk.business.config.server;

import androidx.annotation.NonNull;

import com.elravo.api.ISdkDrivePolicy;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.business.engine.FetchConfigComponent;
import com.elravo.sdk.common.net.request.AsyncRequest;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.stats.wa.StatsEventFactory;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class FetchCfgBySlotManager extends BaseFetchConfigManager {

    public final static String FETCH_SLOT_TAG = "FetchCfgBySlotManager";

    @NonNull
    private FetchConfigComponent.FetchCallback callback;
    @NonNull
    private AdTask slotContext;

    public FetchCfgBySlotManager(@NonNull AdTask context, @NonNull FetchConfigComponent.FetchCallback callback) {
        super(context.engine);
        this.callback = callback;
        this.slotContext = context;

    }

    public final void loadSlotConfig(@NonNull AdTask context) {
        String logKey = "slotKey:" + context.slotId;
        // Only checks that a slot config exists, not whether it has expired, and never starts a
        // request.
        if (context.engine.getConfig().hasSlotConfig(context.slotId)) {
            notifySlotLoaded(context);
            return;
        }
        notifySlotFailed(context, REQUEST_FAIL_MSG);
    }

    /**
     * 流程失败
     */
    @Override
    public final void onConfigFailed(boolean isBackupUrl, @NonNull String msg) {
        if (!isBackupUrl) {
            // The retry uses the constructor's task with the backup flag set; the backup failure
            // in turn notifies the error instead of retrying again.
            fetchSlotConfig(slotContext, true);
        } else {
            notifySlotFailed(slotContext, REQUEST_FAIL_MSG);
        }

        reportRequestFailure(msg, isBackupUrl, false, false);
    }

    @Override
    public final void onConfigLoaded(@NonNull HttpRequest request, @NonNull JSONObject dataJson) {
        // Saved before notifying, so code run from onLoadStart can read the new slot config.
        engine.getConfig().saveSlotConfig(slotContext.slotId, dataJson);
        notifySlotLoaded(slotContext);
        reportFetchResult(request, false, false);
    }

    /**
     * 应用接口下发的slot config
     *
     * @param adnConfigs slot config
     */
    private void applyConfig(@NonNull JSONObject adnConfigs) {
        // A config from the drive policy is stored like a server response, but no stats step is
        // reported for it.
        engine.getConfig().saveSlotConfig(slotContext.slotId, adnConfigs);
        notifySlotLoaded(slotContext);
    }

    private void notifySlotLoaded(@NonNull AdTask context) {
        callback.onLoadStart(context);
    }

    private void notifySlotFailed(@NonNull AdTask context, String errorMsg) {
        callback.onConfigError(context);
    }

    @NonNull
    @Override
    public final JSONObject getRequestParams() {
        JSONObject params = new JSONObject();
        try {
            // common
            Map<String, String> commonParams = engine.getCommonParamsModel().getParams();
            Set<Map.Entry<String, String>> commonEntrySet = commonParams.entrySet();
            for (Map.Entry<String, String> item : commonEntrySet) {
                params.put(item.getKey(), item.getValue());
            }
            // only
            params.put(SLOT_KEY, slotContext.slotId);
            params.put(APP_KEY, engine.getSdkConfig().getAppKey());
        } catch (JSONException ignored) {
        }
        return params;
    }

    public final synchronized void fetchSlotConfig(@NonNull AdTask context, boolean isBackupUrl) {
        ServerConfig serverConfig = context.engine.getConfig();
        // A saved, unexpired slot config is used as is; no request or stats are sent.
        if (serverConfig.hasSlotConfig(context.slotId) && !serverConfig.isSlotExpired(context.slotId)) {
            String logKey = "slotKey:" + context.slotId;
            notifySlotLoaded(context);
            return;
        }
        ISdkDrivePolicy sdkDrivePolicy = context.drivePolicy;
        // A null policy, or a policy returning a null config, falls through to the network
        // request.
        if (sdkDrivePolicy != null) {
            JSONObject providerConfig = sdkDrivePolicy.getProviderConfig();
            if (providerConfig != null) {
                applyConfig(providerConfig);
                return;
            }
        }
        String url = serverConfig.getSlotRequestUrl();
        StatsEventFactory.reportMediation(engine, isBackupUrl, false, false);
        String logKey = "slotKey:" + context.slotId;
        AsyncRequest request = new AsyncRequest();
        request.request = buildRequest(url, isBackupUrl);
        request.enqueue(this);
    }
}
