/*
 * Holds the state one ad engine needs: the process-wide Application, context and GlobalConfig in
 * static fields, plus per-engine request, device, server config and cache objects. Subclasses
 * supply the click handler, common params and stats managers, and they may override the two init
 * checks that AdEngine consults before loading.
 */
package com.elravo.sdk.business.engine;

import android.app.Application;
import android.content.Context;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.elravo.api.GlobalConfig;
import com.elravo.sdk.business.cache.AdnAdapterCache;
import com.elravo.sdk.business.config.local.DeviceParams;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.stats.session.SessionStatsManager;
import com.elravo.sdk.stats.wa.StatsManager;
import com.elravo.sdk.util.ClickHandler;

public abstract class AdEngineBase {

    @NonNull
    private RequestParams mSdkConfig;
    @NonNull
    public DeviceParams mCommonParamsModel;

    @NonNull
    public ServerConfig mConfig;

    @NonNull
    public AdnAdapterCache mAdCacheStrategy;

    /**
     * The static fields stay null until initGlobalConfig runs, so the static getters return null
     * before that despite their annotations.
     */
    @NonNull
    private static Application sApplication;

    @NonNull
    private static Context sContext;

    @NonNull
    private static GlobalConfig sGlobalConfig;

    public static Application getApplication() {
        return sApplication;
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    public static GlobalConfig getGlobalConfig() {
        return sGlobalConfig;
    }

    public static void initGlobalConfig(@NonNull Application application, @NonNull GlobalConfig globalConfig) {
        sApplication = application;
        sContext = application.getApplicationContext();
        sGlobalConfig = globalConfig;
    }

    @NonNull
    public AdnAdapterCache getAdCacheStrategy() {
        return mAdCacheStrategy;
    }

    @NonNull
    public ServerConfig getConfig() {
        return mConfig;
    }

    @NonNull
    public RequestParams getSdkConfig() {
        return mSdkConfig;
    }

    /**
     * @param sdkConfig RequestParams
     */
    @CallSuper
    public void init(@NonNull RequestParams sdkConfig) {
        // Overrides must call super, or getSdkConfig and AdTask.getTestDevice2 see no
        // RequestParams.
        mSdkConfig = sdkConfig;
    }

    @NonNull
    public abstract ClickHandler getClickHandler();

    @NonNull
    public abstract DeviceParams getCommonParamsModel();

    public abstract StatsManager getHcBusStats();

    @NonNull
    public abstract StatsManager getWaBusStats();

    @NonNull
    public abstract StatsManager getWaPerfStats();

    @NonNull
    public abstract SessionStatsManager getSessionStats();

    /**
     * 加载广告请求入口处询问初始化是否结束。
     */
    public boolean waitForInitFinish() {
        // AdEngine.load checks this before queueing and fails the task with SDK_NOT_INIT on false;
        // the base always returns true.
        return true;
    }

    /**
     * 任务最终执行前询问本engine是否已完成初始化。
     */
    public boolean isInitFinish() {
        // AdEngine.startFetch consults this instead, with the same default.
        return true;
    }

}
