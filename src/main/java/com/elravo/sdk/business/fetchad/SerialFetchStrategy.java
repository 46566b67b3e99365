/*
 * Loads the slot's first-layer sources one at a time, in config order, until one returns adapters.
 * tryNextOrFail is the single step: it cancels the current timer and polls the next source. When
 * the policy distributes timeouts, it also bounds that source by both its own timeout and what is
 * left of the task's max time. A success with adapters ends the task. An empty result, a failure
 * or the timer firing moves on to the next source, and loadingAdn marks which source's callbacks
 * still count. An empty queue or a spent total time ends with NO_FILL.
 */
package com.elravo.sdk.business.fetchad;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.api.ISdkDrivePolicy;
import com.elravo.sdk.business.adn.AdnAdFactory;
import com.elravo.sdk.business.adn.AdnAdSource;
import com.elravo.sdk.business.adn.BaseAdnHandler;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.util.TaskScheduler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 串行加载请求器，按配置顺序逐个请求 DSP，首个返回素材的 DSP 即为结果，全部失败则通知无填充
 */
public final class SerialFetchStrategy extends AbstractFetchTask {

    /**
     * 日志 tag
     */
    private static final String TAG_SERIAL = "HCSinSerExe";

    /**
     * Set from the context while loading config. It is null when the context has none, and then
     * start() reports NO_FILL.
     */
    @NonNull
    public ISdkDrivePolicy drivePolicy;

    /**
     * Per-source timeout in ms, used when the computed one is 0 or less.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Sources in config order; each is polled once and never put back.
     */
    private Queue<AdnAdSource> pendingAdns;
    /**
     * The source being loaded; a result from any other one came after its timeout.
     */
    @Nullable
    private AdnAdSource loadingAdn;

    public SerialFetchStrategy(@NonNull AdTask adTask, @NonNull AdLoadListener2 adLoadListener) {
        super(adTask, adLoadListener);
        pendingAdns = new ArrayDeque<>();
        loadConfigAdns();
    }

    /**
     * Fills the queue in config order. It adds nothing when the context has no policy, when
     * validation does not return 200, or when the first layer has no active configs. Sources the
     * factory returns as null are skipped.
     */
    private void loadConfigAdns() {
        if (context.drivePolicy == null) {
            return;
        }
        drivePolicy = context.drivePolicy;
        String slotId = context.slotId;
        ServerConfig config = context.engine.getConfig();
        JSONArray jsonArray = config.getJsonArray(slotId);
        // 配置校验不通过直接返回
        int httpCode = validateMediation(jsonArray, config);
        if (httpCode != 200) {
            return;
        }
        int adType = config.getAdTypeBySlot(slotId);
        // 只解析第一层配置
        if (jsonArray != null && jsonArray.length() > 0) {
            JSONObject jsonObject = jsonArray.optJSONObject(0);
            List<AdnConfig> adnConfigList = parseAdnConfigs(adType, jsonObject);
            if (adnConfigList.size() <= 0) {
                return;
            }
            // 按配置顺序创建 DSP 并加入队列
            for (AdnConfig adn : adnConfigList) {
                BaseAdnHandler adnHandler = AdnAdFactory.createHandler(adn, context);
                if (adnHandler == null) {
                    continue;
                }
                pendingAdns.offer(adnHandler);
            }
        }
    }

    /**
     * Same layer parsing as the bidding strategy: a positive "priority" is required and used as
     * adnOrder, non-object entries are skipped, and only active configs are kept.
     */
    private List<AdnConfig> parseAdnConfigs(int adType, JSONObject jsonObject) {
        List<AdnConfig> result = new ArrayList<>();
        if (jsonObject == null) {
            return result;
        }
        int layer = jsonObject.optInt("priority");
        if (layer <= 0) {
            return result;
        }
        JSONArray jsonArray = jsonObject.optJSONArray("adns");
        if (jsonArray == null) {
            return result;
        }
        for (int j = 0; j < jsonArray.length(); j++) {
            JSONObject json = jsonArray.optJSONObject(j);
            if (json == null) {
                continue;
            }
            AdnConfig config = new AdnConfig(json);
            config.adFormat = adType;
            config.adnOrder = layer;
            config.slotId = context.slotId;
            if (config.isActive()) {
                result.add(config);
            }
        }
        return result;
    }

    /**
     * 当前 DSP 超时后，尝试加载下一个 DSP
     */
    private Runnable timeoutTask3 = new Runnable() {
        @Override
        public void run() {
            // The timed-out source keeps loading. Moving loadingAdn to the next source, or to
            // null, makes its late callbacks count as timed out.
            tryNextOrFail();
        }
    };

    /**
     * Adapter product price as int, or -1 while no adapter is loaded.
     */
    public static int getEcpm(@NonNull AdnAdSource adnAdSource) {
        AdnAdapterBase adapter = adnAdSource.getAdAdapter();
        int ecpm = -1;
        if (adapter != null) {
            ecpm = (int) adapter.getProduct().getPrice();
        }
        return ecpm;
    }

    public static boolean supportsBidding(@NonNull AdnAdSource adnAdSource) {
        AdnAdapterBase adapter = adnAdSource.getAdAdapter();
        if (adapter != null) {
            if (adapter.getProduct().getAdnType() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Total budget left in ms: task max time minus the time since context.startTime on the uptime
     * clock. A max of 5000 with 1200 spent gives 3800; the result can be negative.
     */
    private int getRemainingTimeout() {
        long spentTime = SystemClock.uptimeMillis() - context.startTime;
        return (int) (drivePolicy.getTaskMaxTime() - spentTime);
    }

    /**
     * The smaller of the remaining budget and the policy's per-source timeout, so 3800 and 2000
     * give 2000. If that minimum is 0 or less, the result falls back to 3000.
     */
    private int getAdnTimeout(int leastTime, AdnAdSource adnAdSource) {
        int fetchTimeout = Math.min(leastTime, drivePolicy.getAdnTimeout(adnAdSource.getAdnInfo().getAdnId(), adnAdSource.getAdnInfo().getPlacementId()));
        if (fetchTimeout <= 0) {
            fetchTimeout = DEFAULT_TIMEOUT;
        }
        return fetchTimeout;
    }

    @Override
    public final void start() {
        // A null policy means config loading stopped early and the queue is empty.
        if (drivePolicy == null) {
            notifyError(AdError.NO_FILL);
            return;
        }
        tryNextOrFail();
    }

    /**
     * Also clears the queue, so once a source succeeds no further source can be polled.
     */
    public final void cancelTimeout() {
        TaskScheduler.cancel(timeoutTask3);
        pendingAdns.clear();
    }

    private void startTimeout(long timeout) {
        TaskScheduler.postDelayed(1, timeoutTask3, timeout);
    }

    private void cancelTimeout3() {
        TaskScheduler.cancel(timeoutTask3);
    }

    // override super methods

    @Override
    public final void onNodeLoaded(@NonNull AdTask adTask, @NonNull FetchNode node, @Nullable List<AdnAdapterBase> adapters) {

    }

    @Override
    public final void onNodeFailed(@NonNull AdTask adTask, @NonNull FetchNode node, @Nullable AdError error) {
    }

    /**
     * loadingAdn is set before loadAd, so a callback delivered during loadAd already sees this
     * source as current.
     */
    private void fetchAdn(@NonNull final AdnAdSource adn) {
        loadingAdn = adn;
        // 链路上报
        drivePolicy.onFetchAdn(-1, adn.getAdnInfo().getAdnId(), adn.getAdnInfo().getPlacementId(),
                -1, null, false, supportsBidding(adn), getEcpm(adn));

        adn.loadAd(new BidListener() {
            @Override
            public void onBidSuccess(@NonNull AdTask adTask, @NonNull AdnAdSource adnAdSource, @Nullable List<AdnAdapterBase> adapters) {

                // A source no longer being loaded is treated as timed out. Its result is reported
                // but otherwise ignored.
                boolean isTimeout = !isPending(SerialFetchStrategy.this, adnAdSource);
                // 链路上报
                drivePolicy.onFetchAdn(0, adnAdSource.getAdnInfo().getAdnId(), adnAdSource.getAdnInfo().getPlacementId(),
                        -1, null, isTimeout, supportsBidding(adnAdSource), getEcpm(adnAdSource));
                if (isTimeout) {
                    return;
                }

                // A success without adapters is treated like a failure and moves on.
                if (adapters != null && adapters.size() > 0) {
                    // 加载成功了，则通知成功
                    notifySuccess(adapters);
                    cancelTimeout();
                } else {
                    // 没有素材，尝试加载下一个
                    tryNextOrFail();
                }
            }

            @Override
            public void onBidFailure(@NonNull AdTask adTask, @NonNull AdnAdSource adnAdSource, @Nullable AdError adError) {

                // A failure from a source that is no longer current is reported but does not
                // advance the queue, because its timeout already did.
                boolean isTimeout = !isPending(SerialFetchStrategy.this, adnAdSource);
                // 链路上报
                if (adError != null && adError.getErrorSubCode() == 10008) {
                    // Sub-code 10008 goes out as status 5 without the timeout flag. Other failures
                    // go out as status 6 with the sub-code, the message and the timeout flag.
                    drivePolicy.onFetchAdn(5, adnAdSource.getAdnInfo().getAdnId(), adnAdSource.getAdnInfo().getPlacementId(),
                            -1, null, false, supportsBidding(adnAdSource), getEcpm(adnAdSource));
                } else {
                    drivePolicy.onFetchAdn(6, adnAdSource.getAdnInfo().getAdnId(), adnAdSource.getAdnInfo().getPlacementId(),
                            adError != null ? adError.getErrorSubCode() : -1,
                            adError != null ? adError.getErrorMessage() : null, isTimeout, supportsBidding(adnAdSource), getEcpm(adnAdSource));
                }

                // 当前加载失败了，尝试加载下一个
                if (!isTimeout) {
                    tryNextOrFail();
                }
            }
        });
    }

    /**
     * 按剩余总时长和 DSP 超时时长设置计时后加载下一个 DSP，总时长已用完或队列为空时返回 false
     */
    private boolean fetchWithTimeout() {
        int leastTime = getRemainingTimeout();
        // A spent budget stops the chain without polling, and the caller then sends NO_FILL.
        if (leastTime <= 0) {
            // 已经超时了，不尝试加载了
            return false;
        }
        AdnAdSource adn = pendingAdns.poll();
        if (adn != null) { // 如果队列不为空的话
            int realTimeout = getAdnTimeout(leastTime, adn);

            context.priority = realTimeout;
            // The timer starts before fetchAdn, so it covers the whole load.
            startTimeout(realTimeout);
            fetchAdn(adn);
        }

        return adn != null;
    }

    /**
     * 不设置计时直接加载下一个 DSP，队列为空时返回 false
     */
    private boolean fetchWithoutTimeout() {
        // No timer is started here; the next source begins only from a callback of the current
        // one.
        AdnAdSource adn = pendingAdns.poll();
        if (adn != null) { // 如果队列不为空的话
            fetchAdn(adn);
        }
        return adn != null;
    }

    private boolean tryFetch() {
        // Cancelling first keeps the previous source's timer from firing while the next one loads.
        cancelTimeout3();
        if (drivePolicy.distributeAdnTimeout()) {
            return fetchWithTimeout();
        } else {
            return fetchWithoutTimeout();
        }
    }

    private void tryNextOrFail() {
        if (tryFetch() == false) {
            // Clearing loadingAdn makes every later callback count as timed out once NO_FILL is
            // sent.
            loadingAdn = null;
            notifyError(AdError.NO_FILL);
            cancelTimeout();
        }
    }

    private boolean isQueued(@NonNull AdnAdSource adnAdSource) {
        return pendingAdns.contains(adnAdSource);
    }

    /**
     * 该 DSP 是否为正在加载的 DSP
     */
    public static boolean isPending(SerialFetchStrategy o, @NonNull AdnAdSource adnAdSource) {
        // Reference comparison with loadingAdn; it is false for every source once loadingAdn is
        // null.
        return o.loadingAdn == adnAdSource;
    }
}
