/*
 * Builds analytics StatsEvent records for each stage of an ad's life (fetch, bidding, caching,
 * loading, use, video playback, banners and tracking) and hands them to the engine's stats
 * manager. The report methods wrap the work in a Runnable passed to TaskScheduler.post(4, ...);
 * inside it they build the event and call getWaBusStats().record, except the mediation report,
 * which goes through addEvent with a parameter map. The build methods return an event without
 * recording it, so other code can add fields first. Events that carry network details get their
 * shared fields through buildEvent (from an AdnConfig) or buildAdnEvent (from an adapter's
 * AdProduct), and both funnel into buildEventFull. Because objects are read inside the Runnable, a
 * product's price, title or cache flags are taken as they are when the Runnable runs, not when the
 * report method was called. Boolean flags are written as "1" or "0".
 */
package com.elravo.sdk.stats.wa;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adn.AdnAdSource;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.business.fetchad.FetchNode;
import com.elravo.sdk.common.model.StatsEvent;
import com.elravo.sdk.constant.AdConstants;
import com.elravo.sdk.util.StringUtils;
import com.elravo.sdk.util.TaskScheduler;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static members and no state of its own; every event goes to the stats manager of the
 * engine it is given, either directly or as task.engine.
 */
public final class StatsEventFactory {

    /**
     * 创建一个 StatsEvent 事件
     */
    public static StatsEvent create(@NonNull final String module, @NonNull final String subModule,
                                    @NonNull final AdnConfig adnConfig, @NonNull final String slotKey, @NonNull final String adnSlotKey) {
        // Public entry to the private buildEvent, so code outside this class can get an event that
        // already holds the config's shared fields and add its own before recording.
        return buildEvent(module, subModule, adnConfig, slotKey, adnSlotKey);
    }

    /**
     * 媒介查询
     */
    public static void reportMediation(@NonNull final AdEngineBase engine, final boolean useBackupUrl, final boolean useForceUrl, final boolean isFetchAll) {
        // Always reports fetch step 0; callers that need another step call reportMediationStep
        // directly.
        reportMediationStep(engine, useBackupUrl, useForceUrl, isFetchAll, 0);
    }

    /**
     * Builds the event on the calling thread and does not record it. The slot id goes in as the
     * slot key and the task id as the second key. Each cost is written only when it is above zero,
     * so zero or negative timings leave the key out; for example slcost 120, frscost 0 and frrcost
     * 35 give slcost "120" and frrcost "35" and no frscost.
     */
    public static StatsEvent buildAdSendEvent(@NonNull final AdTask task, @NonNull final AdnConfig adnConfig, final long slcost, final long frscost, final long frrcost) {
        StatsEvent statsEvent = StatsEventFactory.buildEvent("fetchad", "ad_send", adnConfig, task.slotId, task.taskId);
        if (slcost > 0) {
            statsEvent.put("slcost", String.valueOf(slcost));
        }
        if (frscost > 0) {
            statsEvent.put("frscost", String.valueOf(frscost));
        }
        if (frrcost > 0) {
            statsEvent.put("frrcost", String.valueOf(frrcost));
        }
        return statsEvent;
    }

    /**
     * 广告请求发送
     */
    private static void reportAdSend(@NonNull final AdTask task, @NonNull final AdnConfig adnConfig, final long slcost, final long frscost, final long frrcost) {
        // Goes through the public builder so the recorded event has exactly the fields
        // buildAdSendEvent returns to other callers.
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                StatsEvent statsEvent = StatsEventFactory.buildAdSendEvent(task, adnConfig, slcost, frscost, frrcost);
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    /**
     * 准备请求广告
     */
    public static void reportFetchAd(@NonNull final AdTask task) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // Uses the four-argument constructor with no config, so the event carries only
                // module, submodule, slot id and task id and none of the adn fields.
                StatsEvent statsEvent = new StatsEvent("fetchad", "ad_fetch", task.slotId, task.taskId);
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    /**
     * 广告请求结果
     */
    public static void reportFetchAdResult(@NonNull final AdTask task, @AdConstants.StateDef final int state, @Nullable final AdnAdapterBase adapter,
                                           @Nullable final AdError adError) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                StatsEvent statsEvent;
                // With an adapter the event gets the product's keys and adn fields plus search_id
                // and idea_id from buildAdnEvent; without one it falls back to a bare event keyed
                // by the task's slot and task ids.
                if (adapter != null) {
                    statsEvent = buildAdnEvent(adapter, "fetchad", "ad_fetch_res");
                } else {
                    statsEvent = new StatsEvent("fetchad", "ad_fetch_res", task.slotId, task.taskId);
                }
                // State is written as its decimal string whether or not an error is present.
                statsEvent.put("state", String.valueOf(state));
                // Error codes are added only when an AdError was passed, so a successful result
                // has no e_code or e_sub_code keys.
                if (adError != null) {
                    statsEvent.put("e_code", adError.getErrorCode());
                    statsEvent.put("e_sub_code", adError.getErrorSubCode());
                }
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    /**
     * 资源准备就绪
     */
    public static void reportAdReceive(@NonNull final AdTask task, @NonNull final AdnConfig adnConfig, final long costTime, final long readyCost,
                                       final long fetchCost, final long realFrCost, final double revenue) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // Delegates to the public builder so recorded and returned receive events stay
                // identical.
                StatsEvent statsEvent = StatsEventFactory.buildAdReceiveEvent(task, adnConfig, costTime, readyCost, fetchCost, realFrCost, revenue);
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    /**
     * Builds the receive event on the calling thread without recording it; the four timings follow
     * the same rule as the send event and are written only when above zero.
     */
    public static StatsEvent buildAdReceiveEvent(@NonNull AdTask task, @NonNull AdnConfig adnConfig, long costTime, long readyCost, long fetchCost, long realFrCost,
                                                 double revenue) {
        StatsEvent statsEvent = buildEvent("fetchad", "ad_receive", adnConfig, task.slotId, task.taskId);
        if (costTime > 0) {
            statsEvent.put("cost", String.valueOf(costTime));
        }
        if (readyCost > 0) {
            statsEvent.put("rlcost", String.valueOf(readyCost));
        }
        if (fetchCost > 0) {
            statsEvent.put("frscost", String.valueOf(fetchCost));
        }
        if (realFrCost > 0) {
            statsEvent.put("frrcost", String.valueOf(realFrCost));
        }
        // Price is always written, even when zero, using String.valueOf(double); for example
        // revenue 1.5 gives "1.5" and revenue 0 gives "0.0".
        statsEvent.put("price", String.valueOf(revenue));
        return statsEvent;
    }

    /**
     * 直接上报
     */
    private static void reportTrackAd(@NonNull final AdEngineBase engine, final String subModule, final String logtype, @Nullable final String searchId,
                                      @Nullable final String ideaId, @Nullable final String dspName, @Nullable final String dspNameV,
                                      @Nullable final String click_url, @Nullable final String code, final int t_count) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // The two-argument constructor gives no slot or task ids; the module is fixed to
                // trackad and the caller picks the submodule.
                StatsEvent statsEvent = new StatsEvent("trackad", subModule);
                statsEvent.put("logtype", logtype);
                // Each optional string is added only when StringUtils.isNotEmpty accepts it, so
                // empty identifiers leave their keys out.
                if (StringUtils.isNotEmpty(searchId)) {
                    statsEvent.put("search_id", searchId);
                }
                if (StringUtils.isNotEmpty(ideaId)) {
                    statsEvent.put("idea_id", ideaId);
                }
                if (StringUtils.isNotEmpty(dspName)) {
                    statsEvent.put("dsp_name", dspName);
                }
                if (StringUtils.isNotEmpty(dspNameV)) {
                    statsEvent.put("dsp_name_v", dspNameV);
                }
                if (StringUtils.isNotEmpty(click_url)) {
                    statsEvent.put("clickurl", click_url);
                }
                // t_count goes in through the int overload, and code is written unconditionally,
                // even when it is empty; reportWebTrack writes code only when it is not empty.
                statsEvent.put("t_count", t_count);
                statsEvent.put("code", code);
                engine.getWaBusStats().record(statsEvent);
            }
        });
    }


    /**
     * Same shape as reportTrackAd, but the submodule is fixed to web_track_pro, pcs_sce is always
     * written, and there is no dsp_name_v.
     */
    private static void reportWebTrack(@NonNull final AdEngineBase engine, final String pcs_sce, final String logtype, @Nullable final String searchId,
                                       @Nullable final String ideaId, @Nullable final String dspName, @Nullable final String click_url,
                                       @Nullable final String code, final int t_count) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {

                StatsManager webStats;
                // The stats manager is fetched inside the Runnable, so it is whatever the engine
                // returns at run time.
                webStats = engine.getWaBusStats();

                StatsEvent statsEvent = new StatsEvent("trackad", "web_track_pro");
                statsEvent.put("logtype", logtype);
                if (StringUtils.isNotEmpty(searchId)) {
                    statsEvent.put("search_id", searchId);
                }
                if (StringUtils.isNotEmpty(ideaId)) {
                    statsEvent.put("idea_id", ideaId);
                }
                if (StringUtils.isNotEmpty(dspName)) {
                    statsEvent.put("dsp_name", dspName);
                }
                statsEvent.put("pcs_sce", pcs_sce);
                if (StringUtils.isNotEmpty(click_url)) {
                    statsEvent.put("clickurl", click_url);
                }
                statsEvent.put("t_count", t_count);
                // Unlike reportTrackAd, code is left out when empty.
                if (StringUtils.isNotEmpty(code)) {
                    statsEvent.put("code", code);
                }

                webStats.record(statsEvent);
            }
        });
    }

    public static void reportMediationStep(@NonNull final AdEngineBase engine, final boolean useBackupUrl, final boolean useForceUrl, final boolean isFetchAll,
                                           final int fetchStep) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // A LinkedHashMap keeps insertion order, so addEvent receives force_u, back_url,
                // fetch_all and fetch_step in that order. The three flags become "1" or "0" and
                // the step becomes its decimal string.
                Map<String, String> params = new LinkedHashMap<>();
                params.put("force_u", useForceUrl ? "1" : "0");
                params.put("back_url", useBackupUrl ? "1" : "0");
                params.put("fetch_all", isFetchAll ? "1" : "0");
                params.put("fetch_step", String.valueOf(fetchStep));
                engine.getWaBusStats().addEvent("mediation", "ad_media", params);
            }
        });
    }

    /**
     * 缓存获取
     */
    public static void reportCacheFetch(@NonNull final AdTask task, final boolean received) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // result records whether the cache returned an ad; state records whether the task
                // loads synchronously, read when the Runnable runs.
                StatsEvent event = new StatsEvent("cache", "cache_fetch", task.slotId, task.taskId);
                event.put("result", received ? "1" : "0");
                event.put("state", task.isSyncLoad() ? "1" : "0");
                task.engine.getWaBusStats().record(event);
            }
        });
    }

    public static void reportAskReady(@NonNull final AdEngineBase engine, final String pub, final boolean result) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // Engine-level event with no slot or task ids; pub is written as given, and result
                // is "1" or "0".
                StatsEvent event = new StatsEvent("cache", "ask_ready");
                event.put("pub", pub);
                event.put("result", result ? "1" : "0");
                engine.getWaBusStats().record(event);
            }
        });
    }

    /**
     * 广告获取
     */
    public static void reportLoadAd(@NonNull final AdTask task) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                String subModule;
                // Only load types 1 and 2 produce an event. Any other value returns from run
                // before anything is built, so nothing is recorded. For example loadType 2 gives
                // submodule ad_preload with load_type 2.
                switch (task.loadType) {
                    case 1:
                        subModule = "ad_get";
                        break;
                    case 2:
                        subModule = "ad_preload";
                        break;
                    default:
                        return;
                }
                StatsEvent statsEvent = new StatsEvent("loadad", subModule, task.slotId, task.taskId);

                // Written through the int overload of put.
                statsEvent.put("load_type", task.loadType);

                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    /**
     * 广告请求结果
     */
    public static void reportLoadResult(@NonNull final AdTask task, @Nullable final String requestName, @Nullable final AdnAdapterBase adapter, @Nullable final
    AdError adError) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // The caller's request name serves as the submodule; a null or empty name records
                // nothing at all.
                if (StringUtils.isNotEmpty(requestName)) {
                    StatsEvent statsEvent;
                    if (adapter == null) {
                        statsEvent = new StatsEvent("loadad", requestName, task.slotId, task.taskId);
                    } else {
                        // With an adapter the event gets the product's keys and adn fields, and
                        // the price is read from the product when the Runnable runs.
                        statsEvent = buildAdnEvent(adapter, "loadad", requestName);
                        statsEvent.put("price", String.valueOf(adapter.getProduct().getPrice()));
                    }
                    // load_type and the error codes are added on both branches; the error codes
                    // appear only when an AdError was passed.
                    statsEvent.put("load_type", task.loadType);
                    if (adError != null) {
                        statsEvent.put("e_code", adError.getErrorCode());
                        statsEvent.put("e_sub_code", adError.getErrorSubCode());
                    }
                    task.engine.getWaBusStats().record(statsEvent);
                }
            }
        });
    }

    /**
     * 任务竞价 日志上报
     */
    public static void reportTaskBidResult(@NonNull final AdTask task, @AdConstants.StateDef final int state, @Nullable final AdnAdSource adnSource) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // state is always written; the bid_win_ fields appear only when a winning source
                // was passed, and all of them come from that source's AdnConfig.
                StatsEvent statsEvent = new StatsEvent("bidding", "task_bid_result", task.slotId, task.taskId);
                statsEvent.put("state", state);
                if (adnSource != null) {
                    AdnConfig adnConfig = adnSource.getAdnInfo();
                    statsEvent.put("bid_win_ad_type", adnConfig.adFormat);
                    statsEvent.put("bid_win_node_pid", adnConfig.getPlacementId());
                    statsEvent.put("bid_win_adn_id", adnConfig.getAdnId());
                    statsEvent.put("bid_win_bid_type", adnConfig.getBidType());
                    // Sticky-top is derived from hasRetries and written as "1" or "0".
                    statsEvent.put("bid_win_sticky_top", adnConfig.hasRetries() ? "1" : "0");
                    statsEvent.put("bid_win_adn_name", adnConfig.getAdnNameById());
                    statsEvent.put("bid_win_priority", adnConfig.adnOrder);
                }
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    private static void reportBidTaskRequest(@NonNull final AdTask task) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // A bid request event always has state 0, and it carries no adn fields.
                StatsEvent statsEvent = new StatsEvent("bidding", "task_bid_request", task.slotId, task.taskId);
                statsEvent.put("state", 0);
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    public static void reportAdPriceSend(@NonNull final AdTask task, @NonNull final String requestId, @NonNull final AdnConfig adnConfig) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // Config-based event for a price request sent to one network, tied to the request
                // id.
                StatsEvent statsEvent = buildEvent("bidding", "ad_price_send", adnConfig, task.slotId, task.taskId);
                statsEvent.put("request_id", requestId);
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    public static void reportBidPrice(@NonNull final AdTask task, @NonNull final String requestId, @AdConstants.StateDef final int code, @Nullable final String
            searchId, @NonNull final AdnConfig adnConfig, final double revenue, final long costTime) {
        // The code is mapped on the calling thread before anything is posted: 0 gives
        // ad_price_error, 1 gives ad_price_receive and -1 gives ad_price_timeout. Any other code
        // returns without posting. Each branch assigns subModule exactly once, which keeps it
        // effectively final so the Runnable can capture it.
        String subModule;
        switch (code) {
            case 0:
                subModule = "ad_price_error";
                break;
            case 1:
                subModule = "ad_price_receive";
                break;
            case -1:
                subModule = "ad_price_timeout";
                break;
            default:
                return;
        }
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                StatsEvent statsEvent = buildEvent("bidding", subModule, adnConfig, task.slotId, task.taskId);
                statsEvent.put("request_id", requestId);
                // bidding_type is always the config's bid type; only when it equals 2 is the
                // task's own bid type added as price_se_tp.
                statsEvent.put("bidding_type", adnConfig.getBidType());
                if (adnConfig.getBidType() == 2) {
                    statsEvent.put("price_se_tp", task.getBidType());
                }
                // Price and response cost are added only for code 1. Error and timeout events
                // carry neither, even when revenue or costTime are non-zero.
                if (code == 1) {
                    statsEvent.put("price", String.valueOf(revenue));
                    statsEvent.put("price_re_cost", costTime);
                }
                if (StringUtils.isNotEmpty(searchId)) {
                    statsEvent.put("search_id", searchId);
                }
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    private static void reportFetchPriceRequest(@NonNull final AdTask task, @NonNull final String requestId, final int serverPriceType) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // The server price type is written here as a string, while the result event below
                // writes it through the int overload.
                StatsEvent statsEvent = new StatsEvent("bidding", "fetch_price_req", task.slotId, task.taskId);
                statsEvent.put("request_id", requestId);
                statsEvent.put("price_se_tp", String.valueOf(serverPriceType));
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    private static void reportFetchPriceResult(@NonNull final AdTask task, @NonNull final String requestId,
                                               @AdConstants.StateDef final int fetchPriceState, @Nullable final String searchId, final int serverPriceType, final long costTime,
                                               final int errorCode) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                StatsEvent statsEvent = new StatsEvent("bidding", "fetch_price_res", task.slotId, task.taskId);
                statsEvent.put("request_id", requestId);
                statsEvent.put("price_se_tp", serverPriceType);
                // State 1 adds the response cost; any other state adds the error code, so each
                // event holds exactly one of the two.
                if (fetchPriceState == 1) {
                    statsEvent.put("price_re_cost", costTime);
                } else {
                    statsEvent.put("error_code", errorCode);
                }
                if (StringUtils.isNotEmpty(searchId)) {
                    statsEvent.put("search_id", searchId);
                }
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    public static void reportBidResult(@NonNull final AdTask task, @NonNull final String requestId, final boolean hasRevenue, @NonNull final AdnConfig adnConfig,
                                        final int index) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // Config-based result of one network's bid. price_index is the caller's index,
                // result is "1" when that network returned a revenue, and the sticky-top flag
                // comes from hasRetries as in the task result.
                StatsEvent statsEvent = buildEvent("bidding", "ad_bid_result", adnConfig, task.slotId, task.taskId);
                statsEvent.put("request_id", requestId);
                statsEvent.put("price_index", index);
                statsEvent.put("result", hasRevenue ? "1" : "0");
                statsEvent.put("bid_win_sticky_top", adnConfig.hasRetries() ? "1" : "0");
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    public static void reportAdEvent(@NonNull final AdTask task, @NonNull final String subModule, @NonNull final AdnAdapterBase adapter) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // The product is read when the Runnable runs, so the title and description are the
                // ones it holds at that time.
                AdProduct product = adapter.getProduct();
                Map<String, String> exts = null;
                // Only show, adn-show and click events carry the title and description; every
                // other submodule passes null extras and gets just the base fields plus price.
                if ("ad_show".equals(subModule) || "ad_show_adn".equals(subModule)
                    || "ad_click".equals(subModule)) {
                    exts = new HashMap<>();
                    exts.put("a_title", product.getTitle());
                    exts.put("a_desc", product.getDescription());
                }
                StatsEvent statsEvent = buildUseAdEvent(subModule, adapter, exts);
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    /**
     * 广告素材信息
     */
    private static void reportAdAsset(@NonNull final AdTask task, @NonNull final AdnAdapterBase adapter) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // Raw asset dump under module rawdata. src is the value stored under key 111 in
                // the product's data store, or the empty string when nothing is stored there.
                AdProduct product = adapter.getProduct();
                StatsEvent statsEvent = buildAdnEvent(adapter, "rawdata", "ad_asset");
                statsEvent.put("src", product.dataStore.get(111, ""));
                statsEvent.put("id", product.getAssetId());
                statsEvent.put("a_title", product.getTitle());
                statsEvent.put("a_desc", product.getDescription());
                statsEvent.put("a_avrn", product.getAppVersion());
                // The icon URL is added only when an icon exists and its URL is not empty.
                if (product.getIcon() != null) {
                    String url = product.getIcon().getUrl();
                    if (StringUtils.isNotEmpty(url)) {
                        statsEvent.put("a_icon", url);
                    }
                }
                // The getCovers check only gates this block; the URLs themselves come from the
                // data store under COVERS_KEY. Each element is appended followed by ';', so two
                // covers a and b give "a;b;" with a trailing separator. A null or empty list
                // yields an empty string, and then a_cover is left out.
                if (product.getCovers() != null) {
                    StringBuilder builder = new StringBuilder();
                    List covers = product.dataStore.get(AdProduct.COVERS_KEY, null);
                    if (covers != null) {
                        for (int i = 0; i < covers.size(); i++) {
                            builder.append(covers.get(i) + ";");
                        }
                    }
                    String coverUrls = builder.toString();
                    if (StringUtils.isNotEmpty(coverUrls)) {
                        statsEvent.put("a_cover", coverUrls);
                    }
                }
                // Call to action and price are written whatever their value; the price is the
                // decimal string of the double.
                statsEvent.put("a_cta", product.getCallToAction());
                statsEvent.put("a_price", String.valueOf(product.getPrice()));
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    /**
     * Builds a usead event from the adapter with the product's price, then copies each extra whose
     * value is not empty. A null map adds only the price, and an entry with an empty title or
     * description is skipped.
     */
    public static StatsEvent buildUseAdEvent(@NonNull String subModule, @NonNull AdnAdapterBase adapter, @Nullable Map<String, String> exts) {
        StatsEvent statsEvent = buildAdnEvent(adapter, "usead", subModule);
        statsEvent.put("price", String.valueOf(adapter.getProduct().getPrice()));
        if (exts != null) {
            Set<Map.Entry<String, String>> exSet = exts.entrySet();
            for (Map.Entry<String, String> ex : exSet) {
                if (StringUtils.isNotEmpty(ex.getValue())) {
                    statsEvent.put(ex.getKey(), ex.getValue());
                }
            }
        }
        return statsEvent;
    }

    /**
     * With no config the error event is keyed only by the task; with one it also carries the
     * config's shared fields. Both codes go in through the int overload.
     */
    public static void reportBidError(@NonNull final AdTask task, @Nullable final AdnConfig adnConfig, final int errorCode, final int errorSubCode) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                StatsEvent event;
                if (adnConfig == null) {
                    event = new StatsEvent("fetchad", "ad_error", task.slotId, task.taskId);
                } else {
                    event = buildEvent("fetchad", "ad_error", adnConfig, task.slotId, task.taskId);
                }
                event.put("e_code", errorCode);
                event.put("e_sub_code", errorSubCode);
                task.engine.getWaBusStats().record(event);
            }
        });
    }

    /**
     * 缓存清除
     */
    public static void reportCacheClear(@NonNull final AdEngineBase engine, @NonNull final AdnAdapterBase adapter, @AdConstants.ReasonDef final int reason) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // ad_from reflects whether the product was preloaded and ad_type whether the
                // adapter is still available; both are read when the Runnable runs, so they can
                // differ from their state at the time of the call.
                StatsEvent statsEvent = buildAdnEvent(adapter, "cache", "cache_clear");
                statsEvent.put("ad_from", adapter.getProduct().isPreloaded() ? "1" : "0");
                statsEvent.put("ad_type", adapter.isAvailable() ? "1" : "0");
                // The clear reason is written through the int overload.
                statsEvent.put("reason", reason);
                engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    /**
     * 广告放入缓存
     */
    public static void reportCachePut(@NonNull final AdTask task, @NonNull final AdnAdapterBase adapter) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // Same flags as cache_clear but without a reason; the engine is reached through
                // the task.
                StatsEvent statsEvent = buildAdnEvent(adapter, "cache", "cache_put");
                statsEvent.put("ad_from", adapter.getProduct().isPreloaded() ? "1" : "0");
                statsEvent.put("ad_type", adapter.isAvailable() ? "1" : "0");
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    /**
     * 视频播放结果
     */
    private static void reportVideoPlayResult(@NonNull final AdTask task, @Nullable final AdnAdapterBase adapter, final String dspName, @Nullable final String dspNameV,
                                              final boolean playResult, final String errorCode, final String initBefore, final int playPos) {
        // A null adapter returns on the calling thread before anything is posted, so no event is
        // recorded.
        if (adapter == null) {
            return;
        }

        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // result is "1" or "0"; the play position goes under plt as a string. e_code, ex_b
                // and the dsp names are written as given, even when null.
                StatsEvent statsEvent = buildAdnEvent(adapter, "video", "v_p_res");
                statsEvent.put("result", playResult ? "1" : "0");
                statsEvent.put("e_code", errorCode);
                statsEvent.put("ex_b", initBefore);
                statsEvent.put("dsp_name", dspName);
                statsEvent.put("plt", String.valueOf(playPos));
                statsEvent.put("dsp_name_v", dspNameV);
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    /**
     * 视频进度
     */
    private static void reportVideoProgress(@NonNull final AdTask task, @Nullable final AdnAdapterBase adapter, final String dspName, @Nullable final String dspNameV,
                                            final int pos, final long dur, final int progress) {
        // As with the play result, a null adapter records nothing.
        if (adapter == null) {
            return;
        }

        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                StatsEvent statsEvent = buildAdnEvent(adapter, "video", "v_p_prg");
                // The progress value goes under the result key through the int overload; position
                // and duration are written as decimal strings.
                statsEvent.put("result", progress);
                statsEvent.put("dsp_name", dspName);
                statsEvent.put("plt", String.valueOf(pos));
                statsEvent.put("dura", String.valueOf(dur));
                statsEvent.put("dsp_name_v", dspNameV);
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    /**
     * 视频点击
     */
    private static void reportVideoClick(@NonNull final AdTask task, @NonNull final AdnAdapterBase adapter, final String dspName, @Nullable final String dspNameV,
                                         final String loadType, final int playPos) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // The string passed as loadType goes under logtype, and the play position goes
                // under ex_b as a string.
                StatsEvent statsEvent = buildAdnEvent(adapter, "video", "v_p_clk");
                statsEvent.put("logtype", loadType);
                statsEvent.put("ex_b", String.valueOf(playPos));
                statsEvent.put("dsp_name", dspName);
                statsEvent.put("dsp_name_v", dspNameV);
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    /**
     * 视频事件
     */
    private static void reportVideoAdEvent(@NonNull final AdTask task, @NonNull final AdnAdapterBase adapter, final int state) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // buildAdEvent adds the state as event_id on top of the adapter's base fields.
                StatsEvent statsEvent = buildAdEvent("video", "ad_event", adapter, state);
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    /**
     * 视频验证结果
     */
    private static void reportVideoVpResult(@NonNull final AdTask task, @NonNull final AdnConfig adnConfig, final String dspName, @Nullable final String dspNameV,
                                            final boolean result, final int errorCode, final int vidx, final int wrnum, final int plt) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // Keyed by config and task rather than by adapter. vidx goes under ex_b, and the
                // error code, play position and wrnum are written as strings.
                StatsEvent statsEvent = buildEvent("video", "v_vp_res", adnConfig, task.slotId, task.taskId);

                statsEvent.put("result", result ? "1" : "0");
                statsEvent.put("e_code", String.valueOf(errorCode));
                statsEvent.put("ex_b", String.valueOf(vidx));
                statsEvent.put("dsp_name", dspName);
                statsEvent.put("plt", String.valueOf(plt));
                statsEvent.put("dsp_name_v", dspNameV);
                statsEvent.put("wrnum", String.valueOf(wrnum));
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    /**
     * v_load
     */
    private static void reportVideoLoad(@NonNull final AdTask task, @NonNull final AdnAdapterBase adapter, final String dspName, @Nullable final String dspNameV,
                                        final int state, final boolean isCached) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // fr is "1" when the video was cached and "0" otherwise; state is written as its
                // decimal string.
                StatsEvent statsEvent = buildAdnEvent(adapter, "video", "v_load");
                statsEvent.put("state", String.valueOf(state));
                statsEvent.put("dsp_name", dspName);
                statsEvent.put("dsp_name_v", dspNameV);
                statsEvent.put("fr", isCached ? "1" : "0");
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    /**
     * cache_video
     */
    private static void reportCacheVideo(@NonNull final AdTask task, @NonNull final AdnAdapterBase adapter, final String dspName, @Nullable final String dspNameV,
                                         final String state) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // state is already a String; String.valueOf turns a null state into the text
                // "null" instead of leaving the key empty.
                StatsEvent statsEvent = buildAdnEvent(adapter, "video", "cache_video");
                statsEvent.put("dsp_name", dspName);
                statsEvent.put("dsp_name_v", dspNameV);
                statsEvent.put("state", String.valueOf(state));
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    /**
     * 视频素材加载失败原因
     */
    private static void reportVideoLoadFailReason(@NonNull final AdTask task, @NonNull final AdnConfig adnConfig, final int reason, final int errorCode) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // Same submodule as reportVideoLoadFailUrl, but carries only the reason and error
                // code, both as strings.
                StatsEvent statsEvent = buildEvent("video", "vi_lo_fail", adnConfig, task.slotId, task.taskId);
                statsEvent.put("reason", String.valueOf(reason));
                statsEvent.put("e_code", String.valueOf(errorCode));
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    /**
     * 视频素材缓存成功
     */
    private static void reportVideoLoadSuccess(@NonNull final AdTask task, @NonNull final AdnAdapterBase adapter, final String dspName, @Nullable final String dspNameV,
                                               final int bitrate, final long external, final String sourceUrl, final long width, final String networkType) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // Shares the vi_load submodule with reportVideoLoadFailure; state "1" marks
                // success. The bitrate is written under t_count, external under cost and width
                // under size.
                StatsEvent statsEvent = buildAdnEvent(adapter, "video", "vi_load");
                statsEvent.put("state", "1");
                statsEvent.put("dsp_name", dspName);
                statsEvent.put("dsp_name_v", dspNameV);
                statsEvent.put("url", sourceUrl);
                statsEvent.put("net_t", networkType);
                statsEvent.put("t_count", String.valueOf(bitrate));
                statsEvent.put("cost", String.valueOf(external));
                statsEvent.put("size", String.valueOf(width));
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    /**
     * 视频素材缓存错误 失败
     */
    private static void reportVideoLoadFailure(@NonNull final AdTask task, @NonNull final AdnConfig adnConfig, final String dspName, @Nullable final String dspNameV,
                                               final int bitrate, final long external, final String sourceUrl, final String networkType, final String errorCode) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // Failure variant of vi_load with state "0". It is built from the config and task
                // rather than an adapter, so it has no search_id or idea_id, and it carries e_code
                // in place of size.
                StatsEvent statsEvent = buildEvent("video", "vi_load", adnConfig, task.slotId, task.taskId);
                statsEvent.put("state", "0");
                statsEvent.put("dsp_name", dspName);
                statsEvent.put("dsp_name_v", dspNameV);
                statsEvent.put("url", sourceUrl);
                statsEvent.put("net_t", networkType);
                statsEvent.put("t_count", String.valueOf(bitrate));
                statsEvent.put("cost", String.valueOf(external));
                statsEvent.put("e_code", errorCode);
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    private static void reportMoatTag(@NonNull final AdTask task, @NonNull final AdnAdapterBase adapter, final int mediaType, final String moatTag, final boolean isVideo) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // The media type is written under fr and the tag text under state; String.valueOf
                // turns a null tag into "null".
                StatsEvent statsEvent = buildAdnEvent(adapter, "fetchad", "moat_tag");
                statsEvent.put("fr", String.valueOf(mediaType));
                statsEvent.put("state", String.valueOf(moatTag));
                statsEvent.put("is_video", isVideo ? "1" : "0");
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    /**
     * 视频素材失败的下地址
     */
    private static void reportVideoLoadFailUrl(@NonNull final AdTask task, @NonNull final AdnConfig adnConfig, final int bitrate, final long external,
                                               final String sourceUrl, final long width, final String networkType, final String errorCode) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // Same submodule as reportVideoLoadFailReason but with the source URL, network
                // type, bitrate, external, width and error code in place of a reason.
                StatsEvent statsEvent = buildEvent("video", "vi_lo_fail", adnConfig, task.slotId, task.taskId);
                statsEvent.put("url", sourceUrl);
                statsEvent.put("net_t", networkType);
                statsEvent.put("t_count", String.valueOf(bitrate));
                statsEvent.put("cost", String.valueOf(external));
                statsEvent.put("e_code", errorCode);
                statsEvent.put("size", String.valueOf(width));
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    /**
     * banner加载结果日志
     */
    private static void reportBannerLoad(@NonNull final AdTask task, @NonNull final AdnConfig adnConfig, final boolean result, final int retryNum, final long availableNum) {
        TaskScheduler.post(4, new Runnable() {
            @Override
            public final void run() {
                // A successful load puts availableNum under cost; a failed one puts retryNum under
                // reason, so each event holds only one of the two.
                StatsEvent statsEvent = buildEvent("banner", "banner_load", adnConfig, task.slotId, task.taskId);
                statsEvent.put("result", result ? "1" : "0");
                if (result) {
                    statsEvent.put("cost", String.valueOf(availableNum));
                } else {
                    statsEvent.put("reason", String.valueOf(retryNum));
                }
                task.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    /**
     * Maps config fields onto buildEventFull: fetchType fills the node type, adnOrder the
     * priority, getBidType the bid type and adFormat the ad type. Callers in this class pass the
     * task's slot id and task id as the two keys.
     */
    private static StatsEvent buildEvent(@NonNull String module, @NonNull String subModule, @NonNull final AdnConfig adnConfig, @NonNull String slotKey,
                                         @NonNull String adnSlotKey) {
        return buildEventFull(module, subModule, slotKey, adnSlotKey, adnConfig.getPlacementId(), adnConfig.getAdnId(), adnConfig.fetchType, adnConfig.adnOrder,
                adnConfig.getBidType(), adnConfig.adFormat);
    }

    /**
     * Builds an event whose keys and adn fields all come from the adapter's current product, so
     * two events for the same adapter can differ if the product changed between them.
     */
    public static StatsEvent buildAdnEvent(@NonNull AdnAdapterBase adapter, @NonNull String module, @NonNull String submodule) {
        AdProduct product = adapter.getProduct();
        // The argument order here differs from buildEvent: the product's native type fills the
        // node-type slot, bid type fills priority, adn type fills bidType, and ad type fills
        // adType. Read buildEventFull's parameter list before reordering anything, because every
        // one of these ints type-checks in any slot.
        StatsEvent statsEvent = buildEventFull(module, submodule, product.getSlotKey(), product.getAdnSlotKey(), product.getAdnPlacementId(), product.getAdnId(),
                product.getNativeType(), product.getBidType(), product.getAdnType(), product.getAdType());

        // search_id and idea_id are always written, even when empty, whereas the trackad events
        // skip empty values.
        statsEvent.put("search_id", product.getSlotId());
        statsEvent.put("idea_id", product.getAssetId());
        return statsEvent;
    }

    /**
     * Adapter-based event with the caller's state added under event_id, written through the int
     * overload.
     */
    public static StatsEvent buildAdEvent(@NonNull String module, @NonNull String subModule, @NonNull AdnAdapterBase adapter, int state) {
        StatsEvent statsEvent = buildAdnEvent(adapter, module, subModule);
        statsEvent.put("event_id", state);
        return statsEvent;
    }

    /**
     * Every event built from a config or an adapter gets its six shared keys here: the four int
     * fields through the int overload, and the placement id as a string. The module, submodule and
     * two keys go to the constructor, so callers cannot leave any of them out.
     */
    private static StatsEvent buildEventFull(@NonNull String module, @NonNull String subModule, @NonNull String slotKey, @NonNull String adnSlotKey,
                                             @NonNull String placementId, int adnId, @FetchNode.FetchNodeType int nodeType, int priority,  @AdConstants.BidTypeDef int
                                                     bidType, @AdConstants.AdTypeDef int adType) {
        StatsEvent event = new StatsEvent(module, subModule, slotKey, adnSlotKey);
        event.put("adn_id", adnId);
        event.put("adn_node_type", nodeType);
        event.put("priority", priority);
        event.put("ad_type", adType);
        event.put("adn_bid_type", bidType);
        event.put("placement_id", placementId);
        return event;
    }

}
