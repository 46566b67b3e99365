/*
 * Static helpers that turn fetch, node, verification, download, video, cost and timing occurrences
 * into StatsEvent objects and record them. Each method posts its work to TaskScheduler, so the
 * caller returns before the event is built or recorded. Fetch, node and verify events go to the
 * engine's WA bus stats, while download, video, timing and generic hc events go to the hc bus
 * stats. buildAdParams supplies ad id, creative type and app name; the download, video and timing
 * paths copy only its non-empty values onto the event.
 */
package com.elravo.sdk.stats.wa;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.business.fetchad.FetchNode;
import com.elravo.sdk.common.model.StatsEvent;
import com.elravo.sdk.util.StringUtils;
import com.elravo.sdk.util.TaskScheduler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class WaStatsReporter {
    public static final String STATE_START = "start";
    public static final String STATE_LOADED = "loaded";
    public static final String STATE_ERROR = "error";

    /**
     * With an adapter, the event comes from buildAdnEvent and the price from the adapter's
     * product. Without one, a plain event carries the task's slot and task ids, and the price is
     * -1. The price is sent as text, e.g. 1.5 gives "1.5" and the no-adapter case gives "-1.0".
     */
    public static void reportFetchState(@NonNull final AdTask adTask, final String state, final int fr, @Nullable final AdnAdapterBase adnAdapterBase, final long cost, final int items) {
        TaskScheduler.execute(4, new Runnable() {
            @Override
            public final void run() {
                StatsEvent event;
                double price;
                AdnAdapterBase adapter = adnAdapterBase;
                if (adapter != null) {
                    // Read inside the task, so it reflects the product's price when the task runs,
                    // not when the method was called.
                    price = adapter.getProduct().getPrice();
                    event = StatsEventFactory.buildAdnEvent(adnAdapterBase, "hcfetch", "exc_fetch");
                } else {
                    event = new StatsEvent("hcfetch", "exc_fetch", adTask.slotId, adTask.taskId);
                    price = -1.0d;
                }
                event.put("state", state);
                event.put("fr", fr);
                event.put("cost", cost);
                event.put("items", items);
                event.put("price", String.valueOf(price));
                adTask.engine.getWaBusStats().record(event);
            }
        });
    }

    /**
     * eventType 5 maps to download_start, 6 to download_fail and 7 to download_success; any other
     * value returns without recording. The type is also passed to the factory.
     */
    public static void reportDownloadEvent(@NonNull final AdTask adTask, @NonNull final AdnAdapterBase adnAdapterBase, final int eventType) {
        TaskScheduler.execute(4, new Runnable() {
            @Override
            public final void run() {
                String action;
                int type = eventType;
                if (type != 5) {
                    if (type != 6) {
                        if (type != 7) {
                            return;
                        }
                        action = "download_success";
                    } else {
                        action = "download_fail";
                    }
                } else {
                    action = "download_start";
                }
                StatsEvent event = StatsEventFactory.buildAdEvent("download", action, adnAdapterBase, type);
                // Only non-empty values are copied, so an empty app_name, for example, is simply
                // left off the event.
                Map<String, String> adParams = buildAdParams(adnAdapterBase);
                if (adParams != null) {
                    for (Map.Entry<String, String> entry : adParams.entrySet()) {
                        if (StringUtils.isNotEmpty(entry.getValue())) {
                            event.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
                adTask.engine.getHcBusStats().record(event);
            }
        });
    }

    /**
     * The node's type is sent under items and its layer under priority. fetchNode is dereferenced
     * inside the task, so a null would fail there rather than in the caller.
     */
    public static void reportNodeFetch(@NonNull final AdTask adTask, final String state, final FetchNode fetchNode) {
        TaskScheduler.execute(4, new Runnable() {
            @Override
            public final void run() {
                StatsEvent statsEvent = new StatsEvent("hcfetch", "node_fetch", adTask.slotId, adTask.taskId);
                statsEvent.put("state", state);
                statsEvent.put("items", fetchNode.getType());
                statsEvent.put("priority", fetchNode.getLayer());
                adTask.engine.getWaBusStats().record(statsEvent);
            }
        });
    }

    /**
     * Everything in this event comes from the adapter through buildAdnEvent.
     */
    public static void reportNodeTgc(@NonNull final AdTask adTask, @NonNull final AdnAdapterBase adnAdapterBase) {
        TaskScheduler.execute(4, new Runnable() {
            @Override
            public final void run() {
                StatsEvent event = StatsEventFactory.buildAdnEvent(adnAdapterBase, "hcfetch", "node_tgc");
                adTask.engine.getWaBusStats().record(event);
            }
        });
    }

    /**
     * The ad params are gathered on the calling thread before posting, so they reflect the adapter
     * at call time, while the event itself is built later. The three times go to buildAdSendEvent
     * unchanged.
     */
    private static void reportCostTiming(@NonNull final AdTask adTask, @NonNull final AdnConfig adnConfig, final long firstTime, final long secondTime, final long thirdTime, @Nullable AdnAdapterBase adnAdapterBase) {
        final Map<String, String> adParams = buildAdParams(adnAdapterBase);
        TaskScheduler.execute(4, new Runnable() {
            @Override
            public final void run() {
                StatsEvent event = StatsEventFactory.buildAdSendEvent(adTask, adnConfig, firstTime, secondTime, thirdTime);
                Map<String, String> map = adParams;
                if (map != null) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        if (StringUtils.isNotEmpty(entry.getValue())) {
                            event.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
                adTask.engine.getHcBusStats().record(event);
            }
        });
    }

    /**
     * Like the cost report but with four times and a price. The params map is built before
     * posting, and with a null adapter there are no params at all, so the event carries only the
     * factory's fields.
     */
    public static void reportAdTiming(@NonNull final AdTask adTask, @NonNull final AdnConfig adnConfig, final long firstTime, final long secondTime, final long thirdTime, final long fourthTime, final double price, @Nullable AdnAdapterBase adnAdapterBase) {
        AdProduct adProduct;
        final Map<String, String> adParams = buildAdParams(adnAdapterBase);
        if (adnAdapterBase != null) {
            adProduct = adnAdapterBase.getProduct();
        } else {
            adProduct = null;
        }
        if (adProduct != null) {
            JSONObject extraJson = adProduct.getExtraJson();
            if (adParams != null && extraJson != null) {
                // Added only when the adapter's product has extra JSON; the JSON is serialized
                // now, at call time, not when the task runs.
                adParams.put("ad_content", extraJson.toString());
            }
        }
        TaskScheduler.execute(4, new Runnable() {
            @Override
            public final void run() {
                StatsEvent event = StatsEventFactory.buildAdReceiveEvent(adTask, adnConfig, firstTime, secondTime, thirdTime, fourthTime, price);
                Map<String, String> map = adParams;
                if (map != null) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        if (StringUtils.isNotEmpty(entry.getValue())) {
                            event.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
                // Recorded only once complete, as record() hands the event to the upload queue.
                adTask.engine.getHcBusStats().record(event);
            }
        });
    }

    /**
     * The state field is "1" when verified and "0" otherwise; without an adapter, a plain event
     * keyed by the task's slot and task ids is used.
     */
    private static void reportVerify(@NonNull final AdTask adTask, @Nullable final AdnAdapterBase adnAdapterBase, final boolean verified) {
        TaskScheduler.execute(4, new Runnable() {
            @Override
            public final void run() {
                StatsEvent event;
                AdnAdapterBase adapter = adnAdapterBase;
                if (adapter != null) {
                    event = StatsEventFactory.buildAdnEvent(adapter, "hcfetch", "verify");
                } else {
                    event = new StatsEvent("hcfetch", "verify", adTask.slotId, adTask.taskId);
                }
                event.put("state", verified ? "1" : "0");
                adTask.engine.getWaBusStats().record(event);
            }
        });
    }

    /**
     * The params map is passed whole to the factory and is not filtered for empty values here.
     */
    public static void reportHcEvent(@NonNull final AdTask adTask, @NonNull final String action, @NonNull final AdnAdapterBase adnAdapterBase) {
        TaskScheduler.execute(4, new Runnable() {
            @Override
            public final void run() {
                StatsEvent event = StatsEventFactory.buildUseAdEvent(action, adnAdapterBase, buildAdParams(adnAdapterBase));
                adTask.engine.getHcBusStats().record(event);
            }
        });
    }

    /**
     * eventType 1 maps to video_start, 4 to video_finish, 8 to video_pause and 9 to video_resume;
     * other values are dropped.
     */
    public static void reportVideoEvent(@NonNull final AdTask adTask, @NonNull final AdnAdapterBase adnAdapterBase, final int eventType) {
        TaskScheduler.execute(4, new Runnable() {
            @Override
            public final void run() {
                String action;
                int type = eventType;
                if (type != 1) {
                    if (type != 4) {
                        if (type != 8) {
                            if (type != 9) {
                                return;
                            }
                            action = "video_resume";
                        } else {
                            action = "video_pause";
                        }
                    } else {
                        action = "video_finish";
                    }
                } else {
                    action = "video_start";
                }
                StatsEvent event = StatsEventFactory.buildAdEvent("video", action, adnAdapterBase, type);
                // Set to "1" for every video action before the params are copied; none of
                // buildAdParams' keys share this name, so it is never overwritten.
                event.put("video_start_type", "1");
                Map<String, String> adParams = buildAdParams(adnAdapterBase);
                if (adParams != null) {
                    for (Map.Entry<String, String> entry : adParams.entrySet()) {
                        if (StringUtils.isNotEmpty(entry.getValue())) {
                            event.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
                adTask.engine.getHcBusStats().record(event);
            }
        });
    }

    // Ad fields attached to hc events; null when there is no adapter.
    @Nullable
    public static Map<String, String> buildAdParams(@Nullable AdnAdapterBase adnAdapterBase) {
        if (adnAdapterBase == null) {
            return null;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("ad_id", adnAdapterBase.getProduct().getAssetId());
        hashMap.put("creative_type", String.valueOf(adnAdapterBase.getProduct().getCreateType()));
        hashMap.put("app_name", adnAdapterBase.getServerConfig().getAppName());
        return hashMap;
    }
}
