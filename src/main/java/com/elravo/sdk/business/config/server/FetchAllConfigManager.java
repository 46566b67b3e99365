/*
 * Fetches the app-wide config and stores it in the engine's ServerConfig. A manual request is
 * skipped while a saved config exists and has not expired; an automatic one always goes to the
 * network. A failure on the primary url starts one more attempt on the backup url. A failure there
 * is only reported. The request body is the engine's common params plus the app key.
 */
package com.elravo.sdk.business.config.server;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.common.net.request.AsyncRequest;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.stats.wa.StatsEventFactory;
import com.elravo.sdk.util.StringUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class FetchAllConfigManager extends BaseFetchConfigManager {

    public static final String FETCH_ALL_TAG = "FetchAllConfigManager";


    /**
     * Holds the flag from the latest fetchConfig call; the callbacks read it when reporting, so a
     * newer call overwrites the value an earlier pending request will report with.
     */
    private volatile boolean isAutoReq = false;

    public FetchAllConfigManager(@NonNull AdEngineBase adEngine) {
        super(adEngine);
    }

    public final synchronized void fetchConfig(boolean isBackupUrl, boolean isAutoReq) {
        ServerConfig serverConfig = engine.getConfig();
        this.isAutoReq = isAutoReq;
        // Example: isAutoReq false with a saved, unexpired config returns here with no request and
        // no stats.
        if (!isAutoReq && serverConfig.hasConfig() && !serverConfig.isExpired()) {
            return;
        }
        String url = serverConfig.getRequestUrl();
        // Without a url nothing is sent, reported or called back.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        StatsEventFactory.reportMediation(engine, isBackupUrl, isAutoReq, true);
        AsyncRequest request = new AsyncRequest();
        request.request = buildRequest(url, isBackupUrl);
        request.enqueue(this);
    }

    @Override
    public final void onConfigFailed(boolean isBackupUrl, @NonNull String msg) {
        if (!isBackupUrl) {
            // The retry passes true, so a second failure lands in the else-free path below and
            // stops; every failure is reported, the primary one included.
            fetchConfig(true, isAutoReq);
        }
        reportRequestFailure(msg, isBackupUrl, isAutoReq, true);
    }

    @Override
    public final void onConfigLoaded(@NonNull HttpRequest request, @NonNull JSONObject dataJson) {
        engine.getConfig().saveConfig(dataJson);
        reportFetchResult(request, isAutoReq, true);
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
                // Common params go in first; the app_key put afterwards replaces any common entry
                // of the same name.
                params.put(item.getKey(), item.getValue());
            }
            // only
            params.put(APP_KEY, engine.getSdkConfig().getAppKey());
        } catch (JSONException ignored) {
        }
        return params;
    }
}
