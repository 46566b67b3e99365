/*
 * Loads every active source of the slot's first configured layer in parallel, then picks one
 * winner by price against per-source floors. The constructor reads the server config into
 * pendingAdns. start() posts a timeout and calls loadAd on each source; each callback reports to
 * drivePolicy and counts toward the expected total, and successes also go into bidAdns. Bidding
 * runs from whichever comes first, the last callback or the timeout, and the biddingDone flag
 * makes only the first call act. runBidding reports every source's outcome, notifies success or
 * NO_FILL, and on those paths cancels the timer and clears both lists.
 */
package com.elravo.sdk.business.fetchad;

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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 并行加载一层 DSP，全部返回或超时后按价格和底价进行竞价，并通知结果。
 */
public final class BiddingFetchStrategy extends AbstractFetchTask {

    /**
     * 日志 tag
     */
    private static final String TAG_PARALLEL = "HCSinParExe";

    /**
     * Copied from the context while loading config. It stays null when the context has none, and
     * then pendingAdns stays empty, so start() only reports NO_FILL.
     */
    @NonNull
    public ISdkDrivePolicy drivePolicy;

    /**
     * Milliseconds used by getTimeout when the policy gives no positive task max time.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * 本层待并行加载的 DSP
     */
    private List<AdnAdSource> pendingAdns;

    /**
     * 已加载成功、参与竞价的 DSP
     */
    public List<AdnAdSource> bidAdns;

    /**
     * Set by the first runBidding call, so later calls return at once. Callbacks that arrive
     * afterwards pass it to onFetchAdn, which marks those reports as coming after bidding.
     */
    public boolean biddingDone;

    public BiddingFetchStrategy(@NonNull AdTask adTask, @NonNull AdLoadListener2 adLoadListener) {
        super(adTask, adLoadListener);
        pendingAdns = new ArrayList<>();
        bidAdns = new ArrayList<>();
        loadConfigAdns();
    }

    /**
     * 竞价超时后运行竞价
     */
    private Runnable timeoutTask2 = new Runnable() {
        @Override
        public void run() {
            runBidding(BiddingFetchStrategy.this);
        }
    };

    /**
     * Fills pendingAdns from the slot's config. It adds nothing when the context has no policy,
     * when validateMediation returns anything but 200, or when the first layer yields no active
     * configs. Sources the factory returns as null are skipped.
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
            // optJSONObject gives null for a non-object entry, and parseAdnConfigs turns that into
            // an empty list.
            JSONObject jsonObject = jsonArray.optJSONObject(0);
            List<AdnConfig> adnConfigList = parseAdnConfigs(adType, jsonObject);
            if (adnConfigList.size() <= 0) {
                return;
            }
            // 按配置创建 DSP 并加入待加载列表
            for (AdnConfig adn : adnConfigList) {
                BaseAdnHandler adnHandler = AdnAdFactory.createHandler(adn, context);
                if (adnHandler == null) {
                    continue;
                }
                pendingAdns.add(adnHandler);
            }
        }
    }

    /**
     * Price from the loaded adapter's product, truncated to int, so 12.9 becomes 12. It is -1 when
     * no adapter is loaded yet, as in the report sent before loadAd.
     */
    public static int getEcpm(@NonNull AdnAdSource adnAdSource) {
        AdnAdapterBase adapter = adnAdSource.getAdAdapter();
        int ecpm = -1;
        if (adapter != null) {
            ecpm = (int) adapter.getProduct().getPrice();
        }
        return ecpm;
    }

    /**
     * True only when an adapter is loaded and its product's adn type is 1; a source with no
     * adapter counts as not bidding.
     */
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
     * Whole-task timeout in ms: the policy's task max time when positive, otherwise
     * DEFAULT_TIMEOUT, so 0 or -5 both give 3000.
     */
    private int getTimeout() {
        int maxTimeout = 0;
        if(drivePolicy.getTaskMaxTime() > 0){
            maxTimeout = drivePolicy.getTaskMaxTime();
        }
        return maxTimeout > 0 ? maxTimeout : DEFAULT_TIMEOUT;
    }

    @Override
    public final void start() {
        // When there are sources, the timeout is posted before any loadAd call, so a source that
        // never calls back cannot hold bidding open. When there are none, NO_FILL is sent at once.
        if ((pendingAdns.isEmpty()) == false) {
            int realTimeout = getTimeout();
            context.priority = realTimeout;
            startTimeout(realTimeout);

            // Shared by all callbacks. Bidding runs when reported reaches expected, and failures
            // count as well as successes: with three sources, two failing and one succeeding,
            // bidding runs after the third callback.
            final AtomicInteger reported = new AtomicInteger();
            final int expected = pendingAdns.size();
            // Each source is reported with status -1 before loading, so ecpm is -1 and bidding
            // support is false unless an adapter is already present.
            for (final AdnAdSource adnAdSource : pendingAdns) {
                // 链路上报
                drivePolicy.onFetchAdn(-1, adnAdSource.getAdnInfo().getAdnId(), adnAdSource.getAdnInfo().getPlacementId(),
                        -1, null, false, supportsBidding(adnAdSource), getEcpm(adnAdSource));
                adnAdSource.loadAd(new BidListener() {
                    @Override
                    public void onBidSuccess(@NonNull AdTask adTask,
                                           @NonNull AdnAdSource adnAdSource,
                                           @Nullable List<AdnAdapterBase> adapters) {
                        // Reports the success with the current biddingDone, so a result landing
                        // after the timeout is flagged. It is still added to bidAdns, but
                        // runBidding will not act again.
                        drivePolicy.onFetchAdn(0, adnAdSource.getAdnInfo().getAdnId(), adnAdSource.getAdnInfo().getPlacementId(),
                                -1, null, biddingDone, supportsBidding(adnAdSource), getEcpm(adnAdSource));
                        reported.incrementAndGet();
                        bidAdns.add(adnAdSource);
                        if (reported.get() == expected) {
                            runBidding(BiddingFetchStrategy.this);
                        }
                    }

                    @Override
                    public void onBidFailure(@NonNull AdTask adTask,
                                               @NonNull AdnAdSource adnAdSource,
                                               @Nullable AdError adError) {
                        // 链路上报
                        if (adError != null && adError.getErrorSubCode() == 10008) {
                            // Sub-code 10008 is reported with status 5 and no code or message.
                            // Every other failure, including a null error, goes out with status 6
                            // plus the sub-code and message when present.
                            drivePolicy.onFetchAdn(5, adnAdSource.getAdnInfo().getAdnId(), adnAdSource.getAdnInfo().getPlacementId(),
                                    -1, null, false, supportsBidding(adnAdSource), getEcpm(adnAdSource));
                        } else {
                            drivePolicy.onFetchAdn(6, adnAdSource.getAdnInfo().getAdnId(), adnAdSource.getAdnInfo().getPlacementId(),
                                    adError != null ? adError.getErrorSubCode() : -1,
                                    adError != null ? adError.getErrorMessage() : null, biddingDone, supportsBidding(adnAdSource), getEcpm(adnAdSource));
                        }
                        // Failures advance the count too; otherwise one failing source would leave
                        // bidding waiting for the timeout.
                        reported.incrementAndGet();
                        if (reported.get() == expected) {
                            runBidding(BiddingFetchStrategy.this);
                        }
                    }
                });
            }
        } else {
            // No source was built from config, so NO_FILL is sent without starting a timer.
            notifyError(AdError.NO_FILL);
            cancelAndClear();
        }
    }

    /**
     * Same parallel load as start(), returning false without posting a timer when nothing is
     * pending.
     */
    private boolean loadPendingAds() {
        if (pendingAdns.isEmpty()) {
            return false;
        }
        int realTimeout = getTimeout();
        context.priority = realTimeout;
        startTimeout(realTimeout);

        final AtomicInteger reported = new AtomicInteger();
        final int expected = pendingAdns.size();
        for (final AdnAdSource adnAdSource : pendingAdns) {
            // 链路上报
            drivePolicy.onFetchAdn(-1, adnAdSource.getAdnInfo().getAdnId(), adnAdSource.getAdnInfo().getPlacementId(),
                    -1, null, false, supportsBidding(adnAdSource), getEcpm(adnAdSource));
            adnAdSource.loadAd(new BidListener() {
                @Override
                public void onBidSuccess(@NonNull AdTask adTask,
                                       @NonNull AdnAdSource adnAdSource,
                                       @Nullable List<AdnAdapterBase> adapters) {
                    drivePolicy.onFetchAdn(0, adnAdSource.getAdnInfo().getAdnId(), adnAdSource.getAdnInfo().getPlacementId(),
                            -1, null, biddingDone, supportsBidding(adnAdSource), getEcpm(adnAdSource));
                    reported.incrementAndGet();
                    bidAdns.add(adnAdSource);
                    if (reported.get() == expected) {
                        runBidding(BiddingFetchStrategy.this);
                    }
                }

                @Override
                public void onBidFailure(@NonNull AdTask adTask,
                                           @NonNull AdnAdSource adnAdSource,
                                           @Nullable AdError adError) {
                    // 链路上报
                    if (adError != null && adError.getErrorSubCode() == 10008) {
                        drivePolicy.onFetchAdn(5, adnAdSource.getAdnInfo().getAdnId(), adnAdSource.getAdnInfo().getPlacementId(),
                                -1, null, false, supportsBidding(adnAdSource), getEcpm(adnAdSource));
                    } else {
                        drivePolicy.onFetchAdn(6, adnAdSource.getAdnInfo().getAdnId(), adnAdSource.getAdnInfo().getPlacementId(),
                                adError != null ? adError.getErrorSubCode() : -1,
                                adError != null ? adError.getErrorMessage() : null, biddingDone, supportsBidding(adnAdSource), getEcpm(adnAdSource));
                    }
                    reported.incrementAndGet();
                    if (reported.get() == expected) {
                        runBidding(BiddingFetchStrategy.this);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Cancels the pending timeout and empties both lists, so a later timeout cannot trigger
     * runBidding and late callbacks add to an emptied list.
     */
    private void cancelAndClear() {
        TaskScheduler.cancel(timeoutTask2);
        pendingAdns.clear();
        bidAdns.clear();
    }

    /**
     * 竞价超时或者所有 DSP 都已返回时运行竞价，只执行一次
     */
    public static void runBidding(BiddingFetchStrategy biddingFetchStrategy) {
        // The flag is set before any work, so whichever of the timeout and the last callback comes
        // second returns here.
        if (biddingFetchStrategy.biddingDone) {
            return;
        }
        biddingFetchStrategy.biddingDone = true;
        // Nothing loaded in time, so status 1 is reported with no source and NO_FILL is sent.
        if (biddingFetchStrategy.bidAdns.isEmpty()) {
            // 一个都没加载回来
            biddingFetchStrategy.drivePolicy.onBidResult(1,
                    -1, "", false, -1, false);
            biddingFetchStrategy.notifyError(AdError.NO_FILL);
            return;
        }

        AdnAdSource winAdnAdsource = null;
        int winBidPrice = -1;
        // Each bid is checked against its floor, where a floor of 0 or less means none. Take A at
        // 50 with no floor, B at 80 with floor 100, and C at 70 with floor 60. A leads at 50. B
        // loses with status 4 and the below-floor flag. C beats 50, so A is reported with status 3
        // and C leads at 70.
        for (AdnAdSource adn : biddingFetchStrategy.bidAdns) {
            // Uses the source's own getPrice, not the adapter product price that getEcpm reads,
            // truncated to int.
            int ecpm = (int) adn.getPrice();
            int floor = biddingFetchStrategy.drivePolicy.getAdnFloorPrice(adn.getAdnInfo().getAdnId(), adn.getAdnInfo().getPlacementId());
            boolean meetFloor = !(floor > 0 && ecpm < floor);

            // Strictly greater, so on equal prices the earlier source keeps the lead and the later
            // one gets status 4 with the flag false.
            if (meetFloor && ecpm > winBidPrice) {
                // 当前出价更高
                if (winAdnAdsource != null) {
                    // 之前的最高价被超过，上报
                    biddingFetchStrategy.drivePolicy.onBidResult(3,
                            winAdnAdsource.getAdnInfo().getAdnId(), winAdnAdsource.getAdnInfo().getPlacementId(),
                            false, winBidPrice, false);
                }

                winAdnAdsource = adn;
                winBidPrice = ecpm;
            } else {
                // 未达底价或出价不高于当前最高价，上报失败
                biddingFetchStrategy.drivePolicy.onBidResult(4,
                        adn.getAdnInfo().getAdnId(), adn.getAdnInfo().getPlacementId(),
                        false, ecpm, !meetFloor);
            }
        }

        // The winner is reported with status 0 and success true. notifySuccess gets a one-element
        // list only when the winner has an adapter.
        if (winAdnAdsource != null) {
            biddingFetchStrategy.drivePolicy.onBidResult(0,
                    winAdnAdsource.getAdnInfo().getAdnId(), winAdnAdsource.getAdnInfo().getPlacementId(),
                    true, winBidPrice, false);

            List<AdnAdapterBase> resultAdapters = new ArrayList<>();
            if (winAdnAdsource.getAdAdapter() != null) {
                resultAdapters.add(winAdnAdsource.getAdAdapter());
                biddingFetchStrategy.notifySuccess(resultAdapters);
            }
        } else {
            // Every bid missed its floor or was not above -1, so status 2 is reported and NO_FILL
            // is sent.
            biddingFetchStrategy.drivePolicy.onBidResult(2,
                    -1, null, false, -1, false);
            biddingFetchStrategy.notifyError(AdError.NO_FILL);
        }
        biddingFetchStrategy.cancelAndClear();
    }

    /**
     * No-op: sources here are driven through BidListener callbacks, not fetch nodes.
     */
    @Override
    public final void onNodeLoaded(@NonNull AdTask adTask, @NonNull FetchNode node, @Nullable List<AdnAdapterBase> adapters) {

    }

    @Override
    public final void onNodeFailed(@NonNull AdTask adTask, @NonNull FetchNode node, @Nullable AdError error) {

    }

    private void cancelTimeout2() {
        TaskScheduler.cancel(timeoutTask2);
    }

    /**
     * Posts timeoutTask2 through TaskScheduler with the delay in ms; cancelAndClear removes it.
     */
    private void startTimeout(long timeout) {
        TaskScheduler.postDelayed(1, timeoutTask2, timeout);
    }

    /**
     * Builds configs for one layer. Its "priority" must be positive and becomes each config's
     * adnOrder. Non-object entries of "adns" are skipped, and only configs whose isActive() is
     * true are kept. A null object, a non-positive priority or a missing array gives an empty
     * list.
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
}
