/*
 * Builds the JSON payloads for ad-loading session events and hands them to the engine's session
 * stats, with one session per ad request. Every phase event for a request uses the same key, the
 * action category from getActionCategory joined to task.requestId. This lines up the load start,
 * price enquiries and replies, per-network requests and results, the auction and the final loaded
 * event, which closes the session. JSONException is swallowed in each builder, so an event is
 * still sent with whatever fields were put before the failure. Asset-ready reports go through
 * trackSession instead, carrying their own public, slot and business data.
 */
package com.elravo.sdk.stats.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adn.AdnAdSource;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.cache.AdnAdapterCache;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.constant.AdConstants;
import com.elravo.sdk.util.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话埋点数据的结构化，内部为静态方法
 */
public final class SessionStatsEvents {

    /**
     * Opens the session with the common params as public info plus the slot info, then logs
     * phase_ad_load with no data. Its key must match the one the later reporters derive, or their
     * events go to a different session.
     */
    private static void startTaskSession(@NonNull AdTask task) {
        String actionCategory = getActionCategory(task);
        String sessionKey = buildActionKey(actionCategory, task.requestId);
        JSONObject publicInfo = mapToJson(task.engine.getCommonParamsModel().getParams());
        JSONObject slotInfo = buildSlotInfo(task, actionCategory);
        task.engine.getSessionStats().startSession(sessionKey, publicInfo, slotInfo);
        task.engine.getSessionStats().addEvent(sessionKey, "phase_ad_load", null);
    }

    @NonNull
    public static JSONObject buildSlotInfo(@NonNull AdTask task, @NonNull String actionCategory) {
        JSONObject slotInfo = new JSONObject();
        try {
            slotInfo.put("slot_key", task.slotId);
            slotInfo.put("action_category", actionCategory);
        } catch (JSONException ignored) {
        }
        return slotInfo;
    }

    @NonNull
    public static String buildActionKey(@NonNull String actionCategory, @NonNull String requestId) {
        return actionCategory + "_" + requestId;
    }

    @NonNull
    public static JSONObject mapToJson(@NonNull Map<String, String> map) {
        JSONObject json = new JSONObject();
        Set<Map.Entry<String, String>> entries = map.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException ignored) {
            }
        }
        return json;
    }

    @NonNull
    private static JSONObject adToJson(@NonNull AdProduct adProduct) {
        JSONObject object = new JSONObject();
        try {
            object.put("search_id", adProduct.getSlotId());
            object.put("pre_session_id", adProduct.getAdnSlotKey());
            object.put("adn_id", adProduct.getAdnId());
            object.put("idea_id", adProduct.getAssetId());
            object.put("adn_node_type", adProduct.getNativeType());
            object.put("priority", adProduct.getBidType());
            object.put("price", adProduct.getPrice());
            object.put("currency", adProduct.getCurrency());

            object.put("placement_id", adProduct.getAdnPlacementId());
        } catch (JSONException ignored) {
        }
        return object;
    }

    public static void reportAdLoaded(@NonNull AdTask task, @AdConstants.StatsStatus int result, @Nullable List<AdnAdapterBase> loadedAdapters) {
        SessionStatsManager stats = task.engine.getSessionStats();
        // When the engine has no session stats, nothing is built or sent and the session is not
        // finished.
        if (stats == null) {
            return;
        }
        JSONObject statsData = new JSONObject();
        try {
            // status carries the StatsStatus result passed in.
            statsData.put("status", result);

            AdnAdapterCache cacheStrategy = task.engine.getAdCacheStrategy();
            JSONArray cacheData = new JSONArray();

            // 临时缓存起来的数据
            if (loadedAdapters != null) {
                // Adapters from this load are listed first, marked loaded true.
                for (AdnAdapterBase adapter : loadedAdapters) {
                    JSONObject adProduct = adToJson(adapter.getProduct());
                    adProduct.put("loaded", true);
                    cacheData.put(adProduct);
                }
            }

            // 获取之前已经存在缓存中的数据
            if (cacheStrategy != null) {
                // Entries the engine cache already holds for the slot follow, marked loaded false.
                // For example, with two adapters passed in and one cached entry, the cache array
                // has three objects in that order.
                List<AdnAdapterBase> cache = cacheStrategy.getAdapters(task.slotId);
                if (cache != null) {
                    for (AdnAdapterBase adapter : cache) {
                        JSONObject adProduct = adToJson(adapter.getProduct());
                        adProduct.put("loaded", false);
                        cacheData.put(adProduct);
                    }
                }
            }

            // If a put inside the loops throws, the cache array is not attached at all.
            statsData.put("cache", cacheData);

        } catch (JSONException e) {
            // do nothing
        }
        String sessionKey = buildActionKey(getActionCategory(task), task.requestId);
        // The loaded event is written before finishSession, so it lands inside the session that
        // closes here under task.taskId.
        stats.addEvent(sessionKey, "phase_ad_loaded", statsData);
        stats.finishSession(sessionKey, task.taskId);
    }

    /**
     * Logs phase_ad_request_enquiry_price with the price-quoting network, node type, priority,
     * bidding source, and one placement_id/adn_id pair per network config that was actually
     * requested. actionId goes in as request_id, while the session key still comes from
     * task.requestId.
     */
    public static void reportPriceEnquiry(
            @NonNull AdTask task,
            @NonNull String actionId,
            int nodeType,
            int priority,
            @NonNull List<AdnConfig> realRequestAdnConfig,
            int quotePriceNetworkId,
            int biddingFrom) {
        JSONObject json = new JSONObject();
        try {
            json.put("request_id", actionId);
            json.put("quote_price_adn_id", quotePriceNetworkId);

            json.put("adn_node_type", nodeType);
            json.put("priority", priority);
            json.put("bidding_from", biddingFrom);
            JSONArray configInfoList = new JSONArray();

            for (AdnConfig lowestPriceNeedRequestAdnConfig : realRequestAdnConfig) {
                JSONObject configInfo = new JSONObject();
                configInfo.put("placement_id", lowestPriceNeedRequestAdnConfig.getPlacementId());
                configInfo.put("adn_id", lowestPriceNeedRequestAdnConfig.getAdnId());
                configInfoList.put(configInfo);
            }
            json.put("request_adn_info", configInfoList);
        } catch (JSONException ignored) {

        }
        String sessionKey = buildActionKey(getActionCategory(task), task.requestId);
        task.engine.getSessionStats().addEvent(sessionKey, "phase_ad_request_enquiry_price", json);
    }

    /**
     * This form sets the bidding source to the quoting network itself, so bidding_from and
     * quote_price_adn_id both hold quotePriceNetworkId.
     */
    public static void reportPriceEnquirySame(
            @NonNull AdTask task,
            @NonNull String actionId,
            int nodeType,
            int priority,
            @NonNull List<AdnConfig> realRequestAdnConfig,
            int quotePriceNetworkId) {
        reportPriceEnquiry(task, actionId, nodeType, priority, realRequestAdnConfig, quotePriceNetworkId, quotePriceNetworkId);
    }

    /**
     * Reply side of the enquiry, logged as phase_ad_receive_enquiry_price. search_price_id is
     * added only when non-empty and adn_price_info only when an array is given, so both fields are
     * optional in the event.
     */
    public static void reportPriceReceived(@NonNull AdTask task,
                                           @NonNull String actionId,
                                           @AdConstants.StatsStatus int statsStatus,
                                           int nodeType,
                                           int priority,
                                           @Nullable String searchPriceId,
                                           @Nullable JSONArray priceInfoJsonArray,
                                           int quotePriceNetworkId,
                                           int biddingFrom) {

        JSONObject json = new JSONObject();
        try {
            json.put("request_id", actionId);
            json.put("quote_price_adn_id", quotePriceNetworkId);
            json.put("adn_node_type", nodeType);
            json.put("priority", priority);
            json.put("status", statsStatus);
            json.put("bidding_from", biddingFrom);

            if (StringUtils.isNotEmpty(searchPriceId)) {
                json.put("search_price_id", searchPriceId);
            }

            if (priceInfoJsonArray != null) {
                json.put("adn_price_info", priceInfoJsonArray);
            }
        } catch (JSONException ignored) {

        }
        String sessionKey = buildActionKey(getActionCategory(task), task.requestId);
        task.engine.getSessionStats().addEvent(sessionKey, "phase_ad_receive_enquiry_price", json);
    }

    /**
     * Same as reportPriceReceived, with biddingFrom equal to quotePriceNetworkId.
     */
    public static void reportPriceReceivedSame(@NonNull AdTask task,
                                               @NonNull String actionId,
                                               @AdConstants.StatsStatus int statsStatus,
                                               int nodeType,
                                               int priority,
                                               @Nullable String searchPriceId,
                                               @Nullable JSONArray priceInfoJsonArray,
                                               int quotePriceNetworkId) {
        reportPriceReceived(task, actionId, statsStatus, nodeType, priority, searchPriceId, priceInfoJsonArray,
                quotePriceNetworkId, quotePriceNetworkId);
    }

    /**
     * Non-bidding path, so no bidding_from field is written.
     */
    private static void reportAdRequest(@NonNull AdTask task, @NonNull String actionId, @NonNull String sessionKey, @NonNull AdnConfig config) {
        reportAdRequestDetail(task, actionId, sessionKey, config, false);
    }

    /**
     * The sessionKey argument is passed where other methods pass a phase name, so it becomes this
     * event's name. The session itself is chosen by the action key built from task.requestId. When
     * isBidding is true, bidding_from repeats the config's network id.
     */
    public static void reportAdRequestDetail(@NonNull AdTask task,
                                             @NonNull String actionId,
                                             @NonNull String sessionKey,
                                             @NonNull AdnConfig config,
                                             boolean isBidding) {
        JSONObject json = new JSONObject();
        try {
            json.put("adn_id", config.getAdnId());
            json.put("adn_node_type", config.fetchType);
            json.put("priority", config.adnOrder);
            json.put("placement_id", config.getPlacementId());

            json.put("request_id", actionId);
            if (isBidding) {
                json.put("bidding_from", config.getAdnId());
            }
        } catch (JSONException ignored) {

        }
        String actionKey = buildActionKey(getActionCategory(task), task.requestId);
        task.engine.getSessionStats().addEvent(actionKey, sessionKey, json);
    }

    public static void reportAdResult(@NonNull AdTask task,
                                       @NonNull String actionId,
                                       @NonNull String sessionKey,
                                       @NonNull AdnConfig config,
                                       @AdConstants.StatsStatus int statsStatus,
                                       @Nullable List<AdnAdapterBase> adapterList) {
        reportAdResultDetail(task, actionId, sessionKey, config, statsStatus, adapterList, false);
    }

    /**
     * Uses the same key scheme as reportAdRequestDetail. request_id and adn_ad_info are written
     * only when adapterList is non-null, so a null list gives just adn_id, status and, for
     * bidding, bidding_from.
     */
    public static void reportAdResultDetail(@NonNull AdTask task,
                                            @NonNull String actionId,
                                            @NonNull String sessionKey,
                                            @NonNull AdnConfig config,
                                            @AdConstants.StatsStatus int statsStatus,
                                            @Nullable List<AdnAdapterBase> adapterList,
                                            boolean isBidding) {
        JSONObject statsData = new JSONObject();
        try {
            statsData.put("adn_id", config.getAdnId());
            statsData.put("status", statsStatus);
            if (isBidding) {
                statsData.put("bidding_from", config.getAdnId());
            }
            if (adapterList != null) {
                JSONArray adaptersData = new JSONArray();
                // Adds one entry per adapter, holding its product's price, currency, network id,
                // asset id and slot id.
                for (AdnAdapterBase adapter : adapterList) {
                    JSONObject adapterData = new JSONObject();
                    adapterData.put("price", adapter.getProduct().getPrice());
                    adapterData.put("currency", adapter.getProduct().getCurrency());

                    adapterData.put("adn_id", adapter.getProduct().getAdnId());
                    adapterData.put("idea_id", adapter.getProduct().getAssetId());
                    adapterData.put("search_id", adapter.getProduct().getSlotId());

                    adaptersData.put(adapterData);
                }
                statsData.put("adn_ad_info", adaptersData);

                statsData.put("request_id", actionId);
            }
        } catch (JSONException ignored) {

        }
        String actionKey = buildActionKey(getActionCategory(task), task.requestId);
        task.engine.getSessionStats().addEvent(actionKey, sessionKey, statsData);
    }

    /**
     * When sources is null the phase_ad_auction event is still sent, but with an empty object and
     * no status field.
     */
    public static void reportAuction(@NonNull AdTask task, @AdConstants.StatsStatus int result, @Nullable List<AdnAdSource> sources) {
        JSONObject statsData = new JSONObject();
        if (sources != null) {
            JSONArray array = new JSONArray();
            try {
                for (AdnAdSource source : sources) {
                    JSONObject object = new JSONObject();
                    object.put("adn_id", source.getAdnInfo().getAdnId());
                    object.put("placement_id", source.getAdnInfo().getPlacementId());
                    // is_assist is 1 when the network info reports retries, and retryCount is
                    // written as assist_priority.
                    object.put("is_assist", source.getAdnInfo().hasRetries() ? 1 : 0);
                    object.put("assist_priority", source.getAdnInfo().retryCount);
                    object.put("get_asset_status", source.getStatus());
                    // Price, search, idea and sequence fields are added only for sources that have
                    // price info.
                    if (source.getPriceInfo() != null) {
                        object.put("price", source.getPriceInfo().price);
                        object.put("currency", source.getPriceInfo().getCurrency());

                        object.put("search_id", source.getPriceInfo().searchId);
                        object.put("idea_id", source.getPriceInfo().ideaId);
                        object.put("get_asset_sequence", source.getPriceInfo().assetSequence);

                        // win_status is 1 only when the asset sequence is 0; a sequence of 2, for
                        // example, gives 0.
                        object.put("win_status", (source.getPriceInfo().assetSequence == 0) ? 1 : 0);
                    }
                    array.put(object);
                }
                statsData.put("bid_info", array);
                statsData.put("status", result);
            } catch (JSONException ignored) {

            }
        }
        String sessionKey = buildActionKey(getActionCategory(task), task.requestId);
        task.engine.getSessionStats().addEvent(sessionKey, "phase_ad_auction", statsData);
    }

    @NonNull
    public static String getActionCategory(@NonNull AdTask task) {
        String actionCategory;
        if (task.loadType == AdConstants.LoadType.PRELOAD) {
            actionCategory = "ad_preload";
        } else {
            actionCategory = "ad_get";
        }
        return actionCategory;
    }

    /**
     * Unlike the phase events, this goes through trackSession with its own public info, slot info
     * and product details, including price, currency and the asset receive time. It uses the
     * caller's actionCategory rather than one derived from the task.
     */
    public static void reportAdAssetReady(@NonNull AdTask task, @NonNull String actionCategory, @NonNull String sessionKey, @NonNull AdnAdapterBase adapter) {
        JSONObject publicInfo = mapToJson(task.engine.getCommonParamsModel().getParams());
        JSONObject slotInfo = buildSlotInfo(task, actionCategory);
        JSONObject businessExtra = new JSONObject();
        try {
            businessExtra.put("adn_id", adapter.getProduct().getAdnId());
            businessExtra.put("search_id", adapter.getProduct().getSlotId());
            businessExtra.put("idea_id", adapter.getProduct().getAssetId());
            businessExtra.put("adn_node_type", adapter.getProduct().getNativeType());
            businessExtra.put("price", adapter.getProduct().getPrice());
            businessExtra.put("currency", adapter.getProduct().getCurrency());

            businessExtra.put("priority", adapter.getProduct().getBidType());
            businessExtra.put("ad_type", adapter.getProduct().getAdType());
            businessExtra.put("placement_id", adapter.getProduct().getAdnPlacementId());

            businessExtra.put("asset_receive_timestamp", adapter.getProduct().getLoadTime());
        } catch (JSONException e) {
        }
        String actionKey = buildActionKey(actionCategory, task.requestId);
        task.engine.getSessionStats().trackSession(actionKey, task.taskId, sessionKey, publicInfo, slotInfo, businessExtra);
    }

    /**
     * Same as reportAdAssetReady but without price and currency, and with the adapter as the
     * second argument.
     */
    private static void reportAdAssetReadyDetail(@NonNull AdTask task, @NonNull AdnAdapterBase adapter, @NonNull String actionCategory, @NonNull String sessionKey) {
        JSONObject publicInfo = mapToJson(task.engine.getCommonParamsModel().getParams());
        JSONObject slotInfo = buildSlotInfo(task, actionCategory);
        JSONObject businessExtra = new JSONObject();
        try {
            businessExtra.put("adn_id", adapter.getProduct().getAdnId());
            businessExtra.put("search_id", adapter.getProduct().getSlotId());
            businessExtra.put("idea_id", adapter.getProduct().getAssetId());
            businessExtra.put("adn_node_type", adapter.getProduct().getNativeType());
            businessExtra.put("priority", adapter.getProduct().getBidType());
            businessExtra.put("ad_type", adapter.getProduct().getAdType());
            businessExtra.put("placement_id", adapter.getProduct().getAdnPlacementId());

            businessExtra.put("asset_receive_timestamp", adapter.getProduct().getLoadTime());
        } catch (JSONException e) {
        }
        String actionKey = buildActionKey(actionCategory, task.requestId);
        task.engine.getSessionStats().trackSession(actionKey, task.taskId, sessionKey, publicInfo, slotInfo, businessExtra);
    }
}
