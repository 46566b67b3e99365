/*
 * Shared HTTP callback for the config requests. buildRequest stores a backup-url flag in the
 * request extras, and both callback paths read it back so subclasses know which address failed.
 * onResponse accepts a body only when the status is 200, the envelope code is 0 and a data object
 * is present. Any other response goes to onConfigFailed with the parse message; transport errors
 * carry the request message instead. The report helpers send the same stats step with result 1 for
 * success and -1 for failure.
 */
package com.elravo.sdk.business.config.server;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.common.net.request.HttpCallback;
import com.elravo.sdk.common.net.request.HttpError;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.RequestUtils;
import com.elravo.sdk.stats.wa.StatsEventFactory;
import com.elravo.sdk.util.ByteUtil;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFetchConfigManager implements HttpCallback {

    @NonNull
    public final AdEngineBase engine;

    public static final String REQUEST_FAIL_MSG = "[request config fail]";
    public static final String PARSE_FAIL_MSG = "[parase config fail]";
    private static final String BASE_TAG = "BaseFetchConfigManager";
    public static final String APP_KEY = "app_key";
    public static final String SLOT_KEY = "slot_key";

    public static final String USE_BACKUP_URL_KEY = "use_backup_url";

    public BaseFetchConfigManager(@NonNull AdEngineBase engine) {
        this.engine = engine;
    }

    /**
     * 请求返回时的回调
     *
     * @param response 请求响应
     */
    @Override
    public final void onResponse(@NonNull HttpResponse response) {
        // Any reject inside parseResponse comes back as null, so one null check routes every bad
        // response to the failure path.
        JSONObject dataJson = parseResponse(response);
        boolean isBackupUrl = isUsingBackupUrl(response.request);
        if (dataJson == null) {
            onConfigFailed(isBackupUrl, PARSE_FAIL_MSG);
        } else {
            onConfigLoaded(response.request, dataJson);
        }
    }

    @Override
    public final void onFailure(HttpRequest request, HttpError error) {
        boolean isBackupUrl = isUsingBackupUrl(request);
        onConfigFailed(isBackupUrl, REQUEST_FAIL_MSG);
    }

    /**
     * 获取config成功
     *
     * @param request  请求包
     * @param dataJson config 内容
     */
    public abstract void onConfigLoaded(@NonNull HttpRequest request, @NonNull JSONObject dataJson);

    /**
     * 流程失败
     *
     * @param isBackupUrl 是否是备用地址
     * @param msg         error msg
     */
    public abstract void onConfigFailed(boolean isBackupUrl, @NonNull String msg);

    /**
     * Logs the message, then sends the stats step with result -1; isReq and isAppCfg are passed
     * through unchanged.
     */
    public final void reportRequestFailure(String msg, boolean isBackupUrl, boolean isReq, boolean isAppCfg) {
        LogUtil.log("request fail: " + msg);
        StatsEventFactory.reportMediationStep(engine, isBackupUrl, isReq, isAppCfg, -1);
    }

    public final void reportFetchResult(HttpRequest request, boolean isReq, boolean isAppCfg) {
        boolean isBackupUrl = isUsingBackupUrl(request);
        StatsEventFactory.reportMediationStep(engine, isBackupUrl, isReq, isAppCfg, 1);
    }

    @Nullable
    private JSONObject parseResponse(@NonNull HttpResponse response) {
        // A non-200 status is rejected without reading the body.
        if (response.code != 200) {
            return null;
        }
        String configString = null;
        try {
            // Whether the body is decrypted or read as plain text depends on the engine's
            // encryption setting, so it must match how the server sent it.
            if (RequestUtils.isEncryptEnabled(engine)) {
                configString = ByteUtil.decrypt(response.body.bytes(), engine);
            } else {
                configString = response.body.string();
            }
        } catch (IOException e) {
            configString = null;
        }
        if (StringUtils.isEmpty(configString)) {
            return null;
        }
        JSONObject config;
        try {
            JSONObject jobj = new JSONObject(configString);
            // Expected envelope: {"code":0,"data":{...}} returns the inner data object. A missing
            // code reads as -1 and fails, as does any nonzero code.
            int resCode = jobj.optInt("code", -1);
            if (resCode != 0) {
                return null;
            }
            config = jobj.optJSONObject("data");
        } catch (JSONException e) {
            return null;
        }
        if (config == null) {
            return null;
        }
        return config;
    }


    /**
     * 初始配置请求必备参数,子类可继续重写
     * 例:条件配置请求需要传入 app_key、slot_key
     */
    @NonNull
    public JSONObject getRequestParams() {
        return new JSONObject();
    }

    @NonNull
    public final HttpRequest buildRequest(@NonNull String url, boolean isUsingBackupUrl) {
        // Params are built anew for each request, so subclass values such as the slot key reflect
        // the current state.
        JSONObject requestParams = getRequestParams();
        Map<String, Object> extendParams = new HashMap<>();
        // The flag travels in the request extras so the asynchronous callbacks can tell a primary
        // attempt from a backup one.
        extendParams.put(USE_BACKUP_URL_KEY, isUsingBackupUrl);
        return RequestUtils.createRequest(engine, requestParams, url, extendParams);
    }

    private static boolean isUsingBackupUrl(@NonNull HttpRequest request) {
        Object backUrlObj = request.extras.get(BaseFetchConfigManager.USE_BACKUP_URL_KEY);
        // A missing or non-Boolean extra counts as the primary url.
        return backUrlObj instanceof Boolean && ((Boolean) backUrlObj);
    }
}
