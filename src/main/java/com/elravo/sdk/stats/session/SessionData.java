/*
 * Holds one stats session (a status, two JSON parameter objects and an ordered list of event
 * objects) and turns it into a single JSON object through toJson. SessionStatsManager writes the
 * public fields directly and reads status to decide which sessions to persist. The nested classes
 * hold string constants: ad and video event names, phase names, and the JSON keys that toJson and
 * the manager write under.
 */
package com.elravo.sdk.stats.session;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SessionData {
    /**
     * Holds one of the SessionStatus values: UNSET from the constructor, then STARTED and FINISHED
     * as set by SessionStatsManager. Only FINISHED sessions are saved by onFlush.
     */
    @SessionStatus
    public int status;
    /**
     * Written under common_param by toJson; left out of the output entirely while null.
     */
    public JSONObject commonParam;
    /**
     * Written under pub_param; finishing a session puts the session id here, creating the object
     * first if it is null.
     */
    public JSONObject pubParam;
    /**
     * Events in the order they were appended; toJson copies them one by one into a JSON array
     * under data.
     */
    public List<JSONObject> data;

    /**
     * Int codes for status; only FINISHED changes behaviour, because it is the value onFlush and
     * isComplete test for.
     */
    public @interface SessionStatus {
        int UNSET = -1;
        int STARTED = 1;
        int FINISHED = 2;
    }

    /**
     * The parameter objects stay null so toJson skips them until they are set, while data starts
     * as an empty list so events can be appended without a null check.
     */
    public SessionData() {
        this.status = SessionStatus.UNSET;
        this.data = new ArrayList();
    }

    private void setStatus(@SessionStatus int status) {
        this.status = status;
    }

    /**
     * True only for FINISHED; a STARTED or UNSET session both count as incomplete.
     */
    private boolean isComplete() {
        return this.status == SessionStatus.FINISHED;
    }

    /**
     * Gives local time with milliseconds and a numeric zone offset such as +0800. A new
     * SimpleDateFormat is built per call because that class is not thread-safe and must not be
     * shared across threads.
     */
    private static String formatTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.getDefault()).format(new Date());
    }

    private void setCommonParam(@NonNull JSONObject commonParam) {
        this.commonParam = commonParam;
    }

    private void setPubParam(@NonNull JSONObject pubParam) {
        this.pubParam = pubParam;
    }

    /**
     * Creates pubParam on demand so the id always has a home; a JSONException from put leaves
     * pubParam without the id and is otherwise ignored.
     */
    private void setSessionId(@NonNull String sessionId) {
        if (this.pubParam == null) {
            this.pubParam = new JSONObject();
        }
        try {
            this.pubParam.put(ParamKeys.SESSION_ID, sessionId);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Stamps the caller's object in place, overwriting any existing timestamp keys, then appends
     * it. If a put fails, the event is still added, possibly missing one or both stamps.
     */
    private void addData(@NonNull JSONObject event) {
        try {
            event.put(ParamKeys.TIMESTAMP, formatTimestamp());
            // This literal matches the value of ParamKeys.MS_TIMESTAMP.
            event.put("ms_timestamp", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }
        this.data.add(event);
    }

    /**
     * Builds a fresh object on each call and writes only the fields that are non-null, so an empty
     * session yields just an empty data array. If a put throws, the partly filled result is
     * returned as is.
     */
    public final JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            if (this.commonParam != null) {
                result.put(ParamKeys.COMMON_PARAM, this.commonParam);
            }
            if (this.pubParam != null) {
                result.put(ParamKeys.PUB_PARAM, this.pubParam);
            }
            if (this.data != null) {
                JSONArray events = new JSONArray();
                for (JSONObject event : this.data) {
                    events.put(event);
                }
                result.put(ParamKeys.DATA, events);
            }
        } catch (JSONException ignored) {
        }
        return result;
    }

    /**
     * Event names for ad lifecycle and video playback actions.
     */
    public static final class AdEventNames {
        public static final String PRELOAD = "ad_preload";
        public static final String GET = "ad_get";
        public static final String SHOW = "ad_show";
        public static final String CLICK = "ad_click";
        public static final String VIDEO_START = "video_start";
        public static final String VIDEO_END = "video_end";
        public static final String VIDEO_PAUSE = "video_pause";
        public static final String VIDEO_RESUME = "video_resume";
    }

    /**
     * Phase names; each value is the matching step name with a phase_ prefix.
     */
    public static final class PhaseNames {
        public static final String AD_LOAD = "phase_ad_load";
        public static final String AD_LOADED = "phase_ad_loaded";
        public static final String AD_REQUEST_ENQUIRY_PRICE = "phase_ad_request_enquiry_price";
        public static final String AD_RECEIVE_ENQUIRY_PRICE = "phase_ad_receive_enquiry_price";
        public static final String AD_REQUEST_GET_ASSET = "phase_ad_request_get_asset";
        public static final String AD_RECEIVE_GET_ASSET = "phase_ad_receive_get_asset";
        public static final String AD_REQUEST_GET_ASSET_PRICE = "phase_ad_request_get_asset_price";
        public static final String AD_RECEIVE_GET_ASSET_PRICE = "phase_ad_receive_get_asset_price";
        public static final String AD_AUCTION = "phase_ad_auction";
        public static final String AD_SHOW = "phase_ad_show";
        public static final String AD_CLICK = "phase_ad_click";
        public static final String VIDEO_START = "phase_video_start";
        public static final String VIDEO_END = "phase_video_end";
        public static final String VIDEO_PAUSE = "phase_video_pause";
        public static final String VIDEO_RESUME = "phase_video_resume";
    }

    /**
     * JSON field names; DATA, COMMON_PARAM, PUB_PARAM, SESSION_ID, ACTION_TYPE, TIMESTAMP and
     * MS_TIMESTAMP are the ones written by the session classes here.
     */
    public static final class ParamKeys {
        public static final String ALL_DATA = "all_data";
        public static final String DATA = "data";
        public static final String COMMON_PARAM = "common_param";
        public static final String PUB_PARAM = "pub_param";
        public static final String ACTION_TYPE = "action_type";
        public static final String TIMESTAMP = "timestamp";
        public static final String MS_TIMESTAMP = "ms_timestamp";
        public static final String SESSION_ID = "session_id";
        public static final String SLOT_KEY = "slot_key";
        public static final String SEARCH_ID = "search_id";
        public static final String SEARCH_PRICE_ID = "search_price_id";
        public static final String PRE_SESSION_ID = "pre_session_id";
        public static final String ADN_ID = "adn_id";
        public static final String IDEA_ID = "idea_id";
        public static final String ADN_NODE_TYPE = "adn_node_type";
        public static final String ADN_BID_TYPE = "adn_bid_type";
        public static final String IS_ASSIST = "is_assist";
        public static final String GET_ASSET_SEQUENCE = "get_asset_sequence";
        public static final String PRIORITY = "priority";
        public static final String BIDDING_FROM = "bidding_from";
        public static final String PRICE = "price";
        public static final String CURRENCY = "currency";
        public static final String BIDDER_NAME = "biddername";
        public static final String LOADED = "loaded";
        public static final String PLACEMENT_ID = "placement_id";
        public static final String CACHE = "cache";
        public static final String QUOTE_PRICE_ADN_ID = "quote_price_adn_id";
        public static final String REQUEST_ADN_INFO = "request_adn_info";
        public static final String ADN_PRICE_INFO = "adn_price_info";
        public static final String AD_TYPE = "ad_type";
        public static final String REQUEST_ID = "request_id";
        public static final String ADN_AD_INFO = "adn_ad_info";
        public static final String ERROR_CODE = "error_code";
        public static final String BIDDING_TYPE = "bidding_type";
        public static final String PRICE_SE_TP = "price_se_tp";
        public static final String STATUS = "status";
        public static final String WIN_STATUS = "win_status";
        public static final String GET_ASSET_STATUS = "get_asset_status";
        public static final String ASSIST_PRIORITY = "assist_priority";
        public static final String BID_INFO = "bid_info";
        public static final String ACTION_CATEGORY = "action_category";
        public static final String ASSET_RECEIVE_TIMESTAMP = "asset_receive_timestamp";
        public static final String PRICE_RE_COST = "price_re_cost";
    }
}
