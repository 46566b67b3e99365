/*
 * A process-wide engine singleton that wires the app-side parts into AdEngineBase. init must run
 * first: it creates the server config store, the ad cache pool, the device parameters, four
 * statistics managers and the click handler. Until then those fields and their getters hold null
 * despite the @NonNull marks. Whether init has finished is not tracked here; it is delegated to
 * NoahSdk.
 */
package com.elravo.api;

import androidx.annotation.NonNull;

import com.elravo.app.AdCachePool;
import com.elravo.app.AdClickHandler;
import com.elravo.app.ServerConfigStore;
import com.elravo.sdk.business.config.local.DeviceParams;
import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.business.engine.RequestParams;
import com.elravo.sdk.stats.common.StatsConfig;
import com.elravo.sdk.stats.session.SessionStatsManager;
import com.elravo.sdk.stats.wa.HcBusStatsManager;
import com.elravo.sdk.stats.wa.PerformanceStatsManager;
import com.elravo.sdk.stats.wa.StatsManager;
import com.elravo.sdk.stats.wa.WaBusStatsManager;
import com.elravo.sdk.util.ClickHandler;

public class NoahAdContext extends AdEngineBase {

    /**
     * The instance is created at class load, but it holds only nulls until init runs.
     */
    @NonNull
    private static AdEngineBase sInstance = new NoahAdContext();
    @NonNull
    private ClickHandler mClickHandler;
    @NonNull
    private HcBusStatsManager mHcBusinessStatsManager;
    @NonNull
    private SessionStatsManager mSessionStatsManager;
    @NonNull
    private WaBusStatsManager mWaBusinessStatsManager;
    @NonNull
    private PerformanceStatsManager mWaPerformanceStatsManager;

    private NoahAdContext() {
    }

    public static AdEngineBase getAdContext() {
        return sInstance;
    }

    /**
     * Each manager gets its own fresh config from a new StatsConfig.Builder and loads it right
     * away.
     */
    private void initStatsManager() {
        mSessionStatsManager = new SessionStatsManager(this, new StatsConfig.Builder().config);
        mSessionStatsManager.loadConfig();
        mWaPerformanceStatsManager = new PerformanceStatsManager(this, new StatsConfig.Builder().config);
        mWaPerformanceStatsManager.loadConfig();
        mWaBusinessStatsManager = new WaBusStatsManager(this, new StatsConfig.Builder().config);
        mWaBusinessStatsManager.loadConfig();
        // The performance manager is registered in the business manager's flushables list, tying
        // the two together.
        mWaBusinessStatsManager.flushables.add(mWaPerformanceStatsManager);
        mHcBusinessStatsManager = new HcBusStatsManager(this, new StatsConfig.Builder().config);
        mHcBusinessStatsManager.loadConfig();
    }

    @NonNull
    @Override
    public ClickHandler getClickHandler() {
        return mClickHandler;
    }

    @NonNull
    @Override
    public DeviceParams getCommonParamsModel() {
        return mCommonParamsModel;
    }

    @Override
    public StatsManager getHcBusStats() {
        return mHcBusinessStatsManager;
    }

    @NonNull
    @Override
    public SessionStatsManager getSessionStats() {
        return mSessionStatsManager;
    }

    @NonNull
    @Override
    public StatsManager getWaBusStats() {
        return mWaBusinessStatsManager;
    }

    @NonNull
    @Override
    public StatsManager getWaPerfStats() {
        return mWaPerformanceStatsManager;
    }

    /**
     * super.init must run first so the base class state, including the application context used
     * below, is ready. The config store is created before the cache pool because AdCachePool reads
     * engine.getConfig() whenever it decides on cache size.
     */
    @Override
    public void init(@NonNull RequestParams requestParams) {
        super.init(requestParams);
        mConfig = new ServerConfigStore(AdEngineBase.getApplicationContext(), this);
        mAdCacheStrategy = new AdCachePool(this);
        // getAdContext() returns this same singleton, so DeviceParams is bound to this engine.
        mCommonParamsModel = new DeviceParams(getAdContext(), AdEngineBase.getApplicationContext(), "noah_common_params");
        initStatsManager();
        mClickHandler = new AdClickHandler();
    }

    @Override
    public boolean isInitFinish() {
        return NoahSdk.hasInit();
    }

    @Override
    public boolean waitForInitFinish() {
        return NoahSdk.waitForInitFinish();
    }
}
