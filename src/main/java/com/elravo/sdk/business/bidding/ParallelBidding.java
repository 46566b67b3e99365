/*
 * Sends the bidding server one request carrying every adn's placement and forwards each price in
 * the answer to listener. request builds the JSON body from the engine's common params and the
 * task's ids, enqueues it, and always runs next when the call ends, whether it succeeded or
 * failed. start uses this to end the round with onPriceError once the single answer is handled. An
 * unparsable answer or a non-zero code yields no prices, so listener then hears only that closing
 * onPriceError.
 */
package com.elravo.sdk.business.bidding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.adn.PriceInfo;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.common.net.request.AsyncRequest;
import com.elravo.sdk.common.net.request.HttpCallback;
import com.elravo.sdk.common.net.request.HttpError;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.RequestUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the bidding server for the prices of all adns in one request. The body holds the common
 * params, app_key, slot_key, request_id and adns [{adn_id, placement_id}]; the answer is
 * {"code":0,"data":{"prices":[{placement_id, price, currency, bid_token, bid_source, search_id,
 * idea_id}]}}.
 */
public class ParallelBidding {

    @NonNull
    public final AdTask task;
    @NonNull
    public final BiddingInfo info;
    @NonNull
    public final List<AdnConfig> adns;
    public final int layer;
    @NonNull
    public final BiddingCallback listener;

    public ParallelBidding(@NonNull AdTask task, @NonNull BiddingInfo info, @NonNull List<AdnConfig> adns, int layer,
                           @NonNull BiddingCallback listener) {
        this.task = task;
        this.info = info;
        this.adns = adns;
        this.layer = layer;
        this.listener = listener;
    }

    public void start() {
        // the bidding server's enquiry URL
        request(task.engine.getConfig().getBiddingServerUrl(), adns, new Runnable() {
            @Override
            public void run() {
                listener.onPriceError();
            }
        });
    }

    /**
     * Sends one price request for the given adns, reports each price, then runs next.
     */
    final void request(@NonNull String url, @NonNull List<AdnConfig> requested, @NonNull final Runnable next) {
        JSONObject params = new JSONObject();
        // A JSONException leaves the body with whatever was put before it, and the request is
        // still sent.
        try {
            // The common params go in first, so app_key, slot_key, request_id and adns replace any
            // common param of the same name.
            for (Map.Entry<String, String> entry : task.engine.getCommonParamsModel().getParams().entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
            params.put("app_key", task.engine.getSdkConfig().getAppKey());
            params.put("slot_key", task.slotId);
            params.put("request_id", task.requestId);
            JSONArray adnArray = new JSONArray();
            for (AdnConfig adn : requested) {
                JSONObject item = new JSONObject();
                item.put("adn_id", adn.getAdnId());
                item.put("placement_id", adn.getPlacementId());
                adnArray.put(item);
            }
            params.put("adns", adnArray);
        } catch (JSONException ignored) {
        }
        AsyncRequest request = new AsyncRequest();
        request.request = RequestUtils.createRequest(task.engine, params, url, new HashMap<String, Object>());
        request.enqueue(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                // Prices are reported before next runs, so the round ends only after every parsed
                // price is in.
                for (PriceInfo price : parsePrices(response)) {
                    listener.onPriceReceived(price);
                }
                next.run();
            }

            @Override
            public void onFailure(HttpRequest httpRequest, HttpError error) {
                // A failed call reports no price but still moves on.
                next.run();
            }
        });
    }

    @NonNull
    private static List<PriceInfo> parsePrices(@NonNull HttpResponse response) {
        List<PriceInfo> result = new ArrayList<>();
        JSONArray prices = null;
        try {
            if (response.isSuccessful()) {
                JSONObject json = new JSONObject(response.body.string());
                // Only a code of 0 counts; a missing code reads as -1 and yields no data.
                JSONObject data = json.optInt("code", -1) == 0 ? json.optJSONObject("data") : null;
                prices = data == null ? null : data.optJSONArray("prices");
            }
        } catch (IOException | JSONException ignored) {
        }
        // Entries that are not objects or carry no price key are dropped, so the result may be
        // shorter than the array.
        for (int i = 0; prices != null && i < prices.length(); i++) {
            PriceInfo price = toPriceInfo(prices.optJSONObject(i));
            if (price != null) {
                result.add(price);
            }
        }
        return result;
    }

    @Nullable
    private static PriceInfo toPriceInfo(@Nullable JSONObject json) {
        if (json == null || !json.has("price")) {
            return null;
        }
        // A price that is not a number reads as -1, and missing text fields read as empty strings,
        // as optString gives.
        PriceInfo price = new PriceInfo(json.optDouble("price", -1), json.optString("currency"),
                json.optString("bid_token"), json.optString("bid_source"));
        price.placementId = json.optString("placement_id");
        price.searchId = json.optString("search_id");
        price.ideaId = json.optString("idea_id");
        return price;
    }
}
