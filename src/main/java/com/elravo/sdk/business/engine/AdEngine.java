/*
 * Runs ad load requests through a per-slot queue, loads slot config, then serves each request from
 * the cache pool or hands it to FetchDispatcher. load queues a task, rejects a second task of the
 * same load type for the same slot key, and fetches only the queue head or a cache load whose slot
 * already has an adapter. Config callbacks arrive in onLoadStart and onConfigError, and network
 * results arrive in onLoadSucceeded and onLoadFailed. Every outcome ends in onAdLoaded or
 * failLoad, whose finishTask removes the task and, if it was head, calls load on the next head.
 */
package com.elravo.sdk.business.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.config.server.FetchCfgBySlotManager;
import com.elravo.sdk.business.fetchad.AdLoadListener2;
import com.elravo.sdk.stats.session.SessionStatsEvents;
import com.elravo.sdk.stats.wa.StatsEventFactory;
import com.elravo.sdk.util.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 在执行前做执行项的判断、重复项的剔除等基础逻辑。
 **/
public final class AdEngine implements FetchConfigComponent.FetchCallback, AdLoadListener2 {

    private static final String TAG = "AdEngine";
    public TaskQueue taskQueue = new TaskQueue();

    public volatile FetchConfigComponent fetchComponent;
    private volatile FetchDispatcher fetchDispatcher;
    private volatile CachePoolDelegate cacheDelegate;

    private AdEngine() {

    }

    private static AdEngine getInstance() {
        return EngineHolder.INSTANCE;
    }

    /**
     * Everything runs in a Runnable posted to TaskScheduler, so load returns before queueing and
     * the caller learns the outcome only through the task's listener.
     */
    public final void load(@NonNull final AdTask adTask) {
        TaskScheduler.post(new Runnable() {
            @Override
            public void run() {
                // Checked before enqueue, so failLoad uses dequeue false: the task is not queued
                // yet and only the listener is told.
                if (!adTask.engine.waitForInitFinish()) {
                    failLoad(false, adTask, AdError.SDK_NOT_INIT);
                    return;
                }

                // 在正式执行前，赋予能力组件。
                initFetchComponents(adTask.engine);
                taskQueue.enqueue(adTask);

                // If a task of the same load type is already queued under the same slot key, this
                // newer one fails with TASK_REPEAT and is removed again, and finishTask starts no
                // other task for it.
                if (taskQueue.hasDuplicate(adTask)) {
                    failLoad(true, adTask, AdError.TASK_REPEAT);
                    return;
                }

                AdTask taskNeedFetch = null;
                // A non-head task waits for finishTask to call load on it once it is head, unless
                // it is a cache load whose slot already holds an adapter. Tasks with preload set
                // are never queued, so they also take this path.
                if (taskQueue.peekHead(adTask) != adTask) {
                    if (adTask.isCacheLoad() && adTask.engine.getAdCacheStrategy().hasAdapter(adTask.slotId)) {
                        taskNeedFetch = adTask;
                    }
                } else {
                    taskNeedFetch = taskQueue.peekHead(adTask);
                }

                if (taskNeedFetch != null) {
                    StatsEventFactory.reportLoadAd(taskNeedFetch);
                    // The callback passed here is fetchComponent.engine, which initFetchComponents
                    // sets to this engine.
                    FetchCfgBySlotManager fetchCfgBySlotManager = new FetchCfgBySlotManager(taskNeedFetch, fetchComponent.engine);
                    fetchCfgBySlotManager.fetchSlotConfig(taskNeedFetch, false);
                }
            }
        });
    }

    /**
     * 用于初始化具体服务的能力组件。
     */
    public final void initFetchComponents(AdEngineBase engine) {
        // Built once for the singleton; cacheDelegate wraps the cache of the first engine passed
        // in, and later engines reuse it.
        if (fetchComponent == null) {
            synchronized (this) {
                if (fetchComponent == null) {
                    fetchComponent = new FetchConfigComponent(this);
                }
            }
        }

        if (fetchDispatcher == null) {
            synchronized (this) {
                if (fetchDispatcher == null) {
                    fetchDispatcher = new FetchDispatcher(this);
                }
            }
        }

        if (cacheDelegate == null) {
            synchronized (this) {
                if (cacheDelegate == null) {
                    cacheDelegate = new CachePoolDelegate(engine);
                }
            }
        }
    }

    /**
     * Skips the queue and the duplicate check; an init failure uses dequeue false because the task
     * was never queued.
     */
    public final void startFetch(@NonNull AdTask task) {
        if (!task.engine.isInitFinish()) {
            failLoad(false, task, AdError.SDK_NOT_INIT);
            return;
        }
        initFetchComponents(task.engine);
        StatsEventFactory.reportLoadAd(task);
        fetchComponent.startConfigFetch(task);
    }

    /**
     * The stats session, keyed by action category and requestId, is opened before any branch, so
     * later results are recorded against it.
     */
    @Override
    public final void onLoadStart(@NonNull AdTask adTask) {
        /* 首先尝试上传一次所有数据。 */
        adTask.engine.getSessionStats().loadConfig();
        adTask.engine.getWaPerfStats().loadConfig();
        adTask.engine.getWaBusStats().loadConfig();
        adTask.engine.getHcBusStats().loadConfig();

        /*记录广告请求*/
        String funcCat = SessionStatsEvents.getActionCategory(adTask);
        String actionKey = SessionStatsEvents.buildActionKey(funcCat, adTask.requestId);
        JSONObject commonParams = SessionStatsEvents.mapToJson(adTask.engine.getCommonParamsModel().getParams());
        JSONObject infoSlot = SessionStatsEvents.buildSlotInfo(adTask, funcCat);
        adTask.engine.getSessionStats().startSession(actionKey, commonParams, infoSlot);
        //广告加载结束
        adTask.engine.getSessionStats().addEvent(actionKey, "phase_ad_load", null);
        StatsEventFactory.reportFetchAd(adTask);

        // 客户端预加载过滤器
        if (adTask.isPreloadLoad()) {
            // A preload dispatches only when isCached is true for the slot; otherwise it fails
            // with CACHE_POOL_FULL.
            if (cacheDelegate.isCached(adTask.slotId)) {
                fetchDispatcher.dispatch(adTask);
            } else {
                failLoad(true, adTask, AdError.CACHE_POOL_FULL);
                String msg = "allow preload = false, task cancel, slot = " + adTask.slotId;
            }
            return;
        }

        if (adTask.isCacheLoad()) {
            AdnAdapterBase adapter = cacheDelegate.getAdapter(adTask.slotId);
            StatsEventFactory.reportCacheFetch(adTask, adapter != null);

            if (adapter == null) {
                fetchDispatcher.dispatch(adTask);
            } else {
                // No dispatch ran, so the cached adapter's slot key becomes the taskId.
                adTask.taskId = adapter.getProduct().getAdnSlotKey();
                onAdLoaded(adTask, adapter);
                String msg = "fetch ad from cache pool, slot = " + adTask.slotId;
            }
            return;
        }

        if (adTask.isSyncLoad()) {
            // Sync loads never dispatch, and their listener runs inline, so it is called before
            // this method returns.
            AdnAdapterBase adapter = cacheDelegate.getAdapter(adTask.slotId);
            StatsEventFactory.reportCacheFetch(adTask, adapter != null);

            if (adapter != null) {
                adTask.taskId = adapter.getProduct().getAdnSlotKey();
                onAdLoaded(adTask, adapter);
                String msg = "sync fetch ad from cache pool, slot = " + adTask.slotId;
            } else {
                failLoad(true, adTask, AdError.CACHE_ERROR);
            }
            return;
        }
    }

    @Override
    public final void onConfigError(@NonNull AdTask product) {
        failLoad(true, product, AdError.CONFIG_ERROR);
    }

    /**
     * Only the first adapter is used; a null or empty list becomes INTERNAL_ERROR.
     */
    @Override
    public final void onLoadSucceeded(@NonNull AdTask adTask, @Nullable List<AdnAdapterBase> adapters) {
        if (adapters == null || adapters.isEmpty()) {
            failLoad(true, adTask, AdError.INTERNAL_ERROR);
        } else {
            onAdLoaded(adTask, adapters.get(0));
        }
    }

    @Override
    public final void onLoadFailed(@NonNull AdTask adTask, @Nullable AdError error) {
        failLoad(true, adTask, error);
    }

    /**
     * 单次广告拉取成功时调用
     *
     * @param task       任务
     * @param adnAdapter 本次任务所拉取到的产物
     */
    private void onAdLoaded(@NonNull AdTask task, @NonNull AdnAdapterBase adnAdapter) {
        List<AdnAdapterBase> loadedAdapters = new ArrayList<>();

        // A preloaded adapter goes into the cache pool and is left out of the stats list; the
        // listener is still notified, and finishTask may start the next head.
        boolean mayPreload = task.isPreloadLoad();
        if (mayPreload) {
            StatsEventFactory.reportCachePut(task, adnAdapter);
            cacheDelegate.addAdapter(adnAdapter);
        } else {
            loadedAdapters.add(adnAdapter);
        }

        SessionStatsEvents.reportAdLoaded(task, 1, loadedAdapters);
        StatsEventFactory.reportFetchAdResult(task, 1, adnAdapter, null);
        StatsEventFactory.reportLoadResult(task, "ad_loaded", adnAdapter, null);

        String msg = "adn name:" + adnAdapter.getServerConfig().getSlotId();
        task.notifyLoaded(adnAdapter);
        finishTask(task, null);
    }

    /**
     * The listener is always told, with INTERNAL_ERROR in place of null; dequeue decides whether
     * result stats are sent and whether the task leaves the queue.
     */
    public final void failLoad(boolean dequeue, @NonNull AdTask task, @Nullable AdError adError) {
        adError = (adError != null) ? adError : AdError.INTERNAL_ERROR;
        String msg = "fetch ad result:fail. error message: " + adError.getErrorMessage();
        task.notifyError(adError);

        if (dequeue) {
            SessionStatsEvents.reportAdLoaded(task, 0, null);
            StatsEventFactory.reportFetchAdResult(task, 0, null, adError);
            StatsEventFactory.reportLoadResult(task, "ad_failed", null, adError);
            finishTask(task, adError);
        }
    }

    private void finishTask(AdTask task, @Nullable AdError error) {
        // Read before remove, since afterwards the next task is head. Example: "home-2" holds A
        // (CACHE) then B (SYNC); when A finishes, B becomes head and load(B) runs it, while
        // enqueue skips B as already present.
        boolean wasHead = taskQueue.peekHead(task) == task;
        taskQueue.remove(task);
        if (wasHead && (error == null || error.getErrorCode() != AdError.TASK_REPEAT.getErrorCode())) {
            AdTask head = taskQueue.peekHead(task);

            if (head != null) {
                load(head);
            }
        }
    }

    public static final class EngineHolder {
        public static AdEngine INSTANCE = new AdEngine();
    }
}
