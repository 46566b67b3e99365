/*
 * Declares how the engine's server config is read and written. The fetch managers rely on two
 * parts. The app-wide part (hasConfig, isExpired, getRequestUrl, saveConfig) decides whether
 * FetchAllConfigManager goes to the network and where its result is stored. The per-slot part
 * (hasSlotConfig, isSlotExpired, getSlotRequestUrl, saveSlotConfig) does the same for
 * FetchCfgBySlotManager, keyed by slot. Other getters read single values by category and key, by a
 * combined key, or by group and key. The nested classes hold key names and fixed constants.
 */
package com.elravo.sdk.business.config.server;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.constant.AdConstants;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ServerConfig {

    boolean isSwitchOn();

    /**
     * Marked NonNull and given no default, so callers use the result without a null check.
     */
    @NonNull
    String getString(@NonNull String category, @NonNull String configKey);

    /**
     * Takes the category and key as one combined string and no default, unlike
     * getLongConfigWithDefault, which takes them apart with a fallback.
     */
    long getLongConfig(@NonNull String keyWithCategory);

    double getDoubleConfig(@NonNull String category, @NonNull String configKey);

    /**
     * The fallback def is supplied by the caller for this combined-key lookup.
     */
    int getInt(@NonNull String keyWithCategory, int def);

    int getIntConfigWithDefault(@NonNull String category, @NonNull String configKey, int def);

    long getLongConfigWithDefault(@NonNull String category, @NonNull String configKey, long def);

    String getStringSetting(@NonNull String key, @NonNull String def);

    int getIntByGroup(@NonNull String group, @NonNull String key);

    long getLongByGroupWithDefault(@NonNull String group, @NonNull String key, long def);

    /**
     * Takes the slot id and a position index; the slot id is the same key the slot config is saved
     * under.
     */
    int getStickyTopPosition(String slotId, int index);

    boolean isAdCacheEnabled();

    @NonNull
    String getStringConfigWithDefault(@NonNull String group, @NonNull String config, @NonNull String def);

    @NonNull
    String getStringByGroupWithDefault(@NonNull String category, @NonNull String key, @NonNull String def);

    boolean isDownloadOnWifi();

    boolean isPreloadEnabled();

    int getSlotTimeout();

    /**
     * Returns one of the AdTypeDef values, the same set AdnConfig.adFormat holds.
     */
    @AdConstants.AdTypeDef
    int getAdTypeBySlot(@NonNull String slotKey);

    String getFetchPriceUrl();

    int getMaxRetryCount();

    String getBiddingServerUrl();

    int getCacheCount();

    /**
     * FetchAllConfigManager skips a manual fetch only when this is true and isExpired is false.
     */
    boolean hasConfig();

    boolean isExpired();

    /**
     * Nullable, so callers must handle a missing list.
     */
    @Nullable
    List<String> getSlotUrls();

    /**
     * An empty result makes FetchAllConfigManager return without sending a request.
     */
    String getRequestUrl();

    /**
     * slotKey is the AdTask slotId; a fresh slot config stops FetchCfgBySlotManager before any
     * request.
     */
    boolean isSlotExpired(@NonNull String slotKey);

    boolean hasSlotConfig(String slotKey);

    /**
     * FetchCfgBySlotManager passes this url to buildRequest for both the primary and the backup
     * attempt.
     */
    String getSlotRequestUrl();

    /**
     * Receives the data object already taken out of a response whose envelope code was 0.
     */
    void saveConfig(@NonNull JSONObject dataJson);

    /**
     * Called with either the server's data object or the config from the task's drive policy,
     * keyed by slot id.
     */
    void saveSlotConfig(@NonNull String slotKey, @NonNull JSONObject dataJson);

    /**
     * Takes a network type as its only input.
     */
    int getAdnLimit(int netType);

    /**
     * Nullable, so a missing array must be handled by the caller.
     */
    @Nullable
    JSONArray getJsonArray(@NonNull String key);

    /**
     * JSON key names used to look up config values. The upload channels wa_perf, wa_bus, session
     * and hc_bus each use keys built from a channel prefix and a shared suffix such as
     * upload_interval, save_count, upload_url or file_count.
     */
    final class ConfigKeys {
        public static final String WA_PERF_UPLOAD_INTERVAL_KEY = "wa_perf_upload_interval";
        public static final String WA_PERF_SAVE_COUNT_KEY = "wa_perf_save_count";
        public static final String WA_PERF_SAVE_INTERVAL_KEY = "wa_perf_save_interval";
        public static final String WA_PERF_UPLOAD_MAX_LENGTH_KEY = "wa_perf_upload_max_length";
        public static final String WA_PERF_UPLOAD_URL_KEY = "wa_perf_upload_url";
        public static final String WA_PERF_DEL_FILE_COUNT_KEY = "wa_perf_del_file_count";
        public static final String WA_PERF_FILE_COUNT_KEY = "wa_perf_file_count";
        public static final String WA_PERF_DAYS_KEY = "wa_perf_days";
        public static final String WA_BUS_TASK_TIME_KEY = "wa_bus_task_time";
        public static final String WA_BUS_UPLOAD_INTERVAL_KEY = "wa_bus_upload_interval";
        public static final String WA_BUS_SAVE_COUNT_KEY = "wa_bus_save_count";
        public static final String WA_BUS_SAVE_INTERVAL_KEY = "wa_bus_save_interval";
        public static final String WA_BUS_UPLOAD_MAX_LENGTH_KEY = "wa_bus_upload_max_length";
        public static final String WA_BUS_UPLOAD_URL_KEY = "wa_bus_upload_url";
        public static final String WA_BUS_DEL_FILE_COUNT_KEY = "wa_bus_del_file_count";
        public static final String WA_BUS_FILE_COUNT_KEY = "wa_bus_file_count";
        public static final String WA_BUS_DAYS_KEY = "wa_bus_days";
        public static final String SESSION_TASK_TIME_KEY = "session_task_time";
        public static final String SESSION_UPLOAD_INTERVAL_KEY = "session_upload_interval";
        public static final String SESSION_SAVE_COUNT_KEY = "session_save_count";
        public static final String SESSION_SAVE_INTERVAL_KEY = "session_save_interval";
        public static final String SESSION_UPLOAD_MAX_LENGTH_KEY = "session_upload_max_length";
        public static final String SESSION_UPLOAD_URL_KEY = "session_upload_url";
        public static final String SESSION_DEL_FILE_COUNT_KEY = "session_del_file_count";
        public static final String SESSION_FILE_COUNT_KEY = "session_file_count";
        public static final String SCALE_TYPE_KEY = "scale_type";
        /**
         * One cache_dur_ key per network name, following most entries of AdnConfig's network
         * table, plus the union and union_high keys.
         */
        public static final String CACHE_DUR_HONGSHUN_KEY = "cache_dur_hongshun";
        public static final String CACHE_DUR_HUICHUAN_KEY = "cache_dur_huichuan";
        public static final String CACHE_DUR_TENCENT_KEY = "cache_dur_tencent";
        public static final String CACHE_DUR_PANGOLIN_KEY = "cache_dur_pangolin";
        public static final String CACHE_DUR_UNITY_KEY = "cache_dur_unity";
        public static final String CACHE_DUR_UNION_HIGH_KEY = "cache_dur_union_high";
        public static final String CACHE_DUR_TAPJOY_KEY = "cache_dur_tapjoy";
        public static final String CACHE_DUR_APPLOVIN_KEY = "cache_dur_applovin";
        public static final String CACHE_DUR_ADCOLONY_KEY = "cache_dur_adcolony";
        public static final String CACHE_DUR_IRONSOURCE_KEY = "cache_dur_ironsource";
        public static final String CACHE_DUR_STARAPP_KEY = "cache_dur_starapp";
        public static final String CACHE_DUR_VUNGLE_KEY = "cache_dur_vungle";
        public static final String CACHE_DUR_FB_KEY = "cache_dur_fb";
        public static final String CACHE_DUR_ADMOB_KEY = "cache_dur_admob";
        public static final String CACHE_DUR_UNION_KEY = "cache_dur_union";
        public static final String BID_FB_APPID_KEY = "bid_fb_appid";
        public static final String ADMOB_CCE_POI_KEY = "admob_cce_poi";
        public static final String ADMOB_KEY = "admob";
        public static final String ADMOB_WEBVIEW_CHECK_KEY = "admob_webview_check";
        public static final String CACH_NUM_KEY = "cach_num";
        public static final String LOCAL_CACHE_KEY = "local_cache";
        public static final String TRC_ITV_KEY = "trc_itv";
        public static final String CTA_TEXT_KEY = "cta_text";
        public static final String FETCH_AD_TIMEOUT_KEY = "fetch_ad_timeout";
        public static final String ADN_LNR_TMT_KEY = "adn_lnr_tmt";
        public static final String ADN_LNR_NUM_KEY = "adn_lnr_num";
        public static final String SIG_TIME_OUT_KEY = "sig_time_out";
        public static final String TIME_OUT_KEY = "time_out";
        public static final String PRICE_TIME_OUT_KEY = "price_time_out";
        public static final String STICKY_TOP_KEY = "sticky_top";
        public static final String DL_PIC_TYPE_KEY = "dl_pic_type";
        public static final String CHARGE_LOG_URL_KEY = "charge_log_url";
        public static final String OM_JS_CYCLE_KEY = "om_js_cycle";
        public static final String UPGRADE_URL_KEY = "upgrade_url";
        public static final String OM_KEY = "om_key";
        public static final String MX_WRAPPER_KEY = "mx_wrapper";
        public static final String VD_RTOT_KEY = "vd_rtot";
        public static final String VI_RATE_FA_KEY = "vi_rate_fa";
        public static final String VIDEO_MAX_CACHE_KEY = "video_max_cache";
        public static final String AD_PLAY_PER_KEY = "ad_play_per";
        public static final String VI_DW_INTER_KEY = "vi_dw_inter";


        /**
         * Video keys; the constant names match their strings directly.
         */
        public static final String MAX_TRY_VIDEO_KEY = "max_try_video";
        public static final String NET_DOWNLOAD_VIDEO_KEY = "net_download_video";
        public static final String CACHE_TIME_VIDEO_KEY = "cache_time_video";
        public static final String VALID_TIME_VIDEO_KEY = "valid_time_video";

        public static final String PLAYER_TYPE_KEY = "player_type";
        public static final String SESSION_DAYS_KEY = "session_days";
        public static final String HC_LOG_UPLOAD_SWITCH_KEY = "hc_log_upload_switch";
        public static final String HC_BUS_TASK_TIME_KEY = "hc_bus_task_time";
        public static final String HC_BUS_UPLOAD_INTERVAL_KEY = "hc_bus_upload_interval";
        public static final String HC_BUS_SAVE_COUNT_KEY = "hc_bus_save_count";
        public static final String HC_BUS_SAVE_INTERVAL_KEY = "hc_bus_save_interval";

        public static final String HC_BUS_UPLOAD_MAX_LENGTH_KEY = "hc_bus_upload_max_length";
        public static final String HC_BUS_UPLOAD_URL_KEY = "hc_bus_upload_url";
        public static final String HC_BUS_DEL_FILE_COUNT_KEY = "hc_bus_del_file_count";
        public static final String HC_BUS_FILE_COUNT_KEY = "hc_bus_file_count";
        public static final String HC_BUS_DAYS_KEY = "hc_bus_days";
        /**
         * From here on several constants drop the hcsdk_ prefix their strings carry:
         * MOBILE_DOWNLOAD_KEY looks up "hcsdk_mobile_download", so search by string value, not by
         * constant name.
         */
        public static final String MOBILE_DOWNLOAD_KEY = "hcsdk_mobile_download";
        public static final String WIFI_DOWNLOAD_KEY = "hcsdk_wifi_download";
        public static final String SPLASH_FULL_STYLES_KEY = "hcsdk_splash_full_styles";

        public static final String SPLASH_RENDER_TYPE_KEY = "hcsdk_splash_render_type";
        public static final String SPLASH_COMPANION_AD_KEY = "hcsdk_splash_companion_ad";
        public static final String SPLASH_VIDEO_DISPLAY_TIME_KEY = "hcsdk_splash_video_display_time";
        public static final String SPLASH_IMAGE_DISPLAY_TIME_KEY = "hcsdk_splash_image_display_time";

        public static final String VIDEO_CLOSE_BUTTON_AFTER_KEY = "hcsdk_video_close_button_after";
        public static final String FETCH_ADS_TIMEOUT_LAYER_KEY = "fetch_ads_timeout_layer";
        public static final String VIDEO_PLAY_MUTELY_KEY = "hcsdk_video_play_mutely";
        public static final String FLOOR_PRICE_KEY = "floor_price";
        public static final String FET_TYPE_KEY = "fet_type";
        public static final String BIDDING_SERVER_KEY = "bidding_server";
        public static final String PRELOAD_NEAR_EXPIRE_TIME_KEY = "preload_near_expire_time";
        public static final String LOG_UPLOAD_SWITCH_KEY = "log_upload_switch";
        public static final String SLOT_URL_KEY = "slot_url";

        /**
         * Client location keys: ip, country, province and city.
         */
        public static final String CLIENT_IP_KEY = "client_ip";
        public static final String COUNTRY_KEY = "country";
        public static final String PROVINCE_KEY = "province";
        public static final String CITY_KEY = "city";
        public static final String WA_PERF_TASK_TIME_KEY = "wa_perf_task_time";

    }

    /**
     * Fixed int and String constants; as compile-time constants they are inlined into every class
     * that reads them, so a changed value takes effect only once those classes are recompiled.
     */
    final class DefaultValues {
        public static final int DISABLED_FLAG = 0;
        public static final int ENABLED_FLAG = 1;
        public static final int SECOND_MODE = 2;
        public static final int RETRY_COUNT_LOW = 2;
        public static final String PROVIDER_NAME = "ExampleInc";
        public static final int THREAD_POOL_SIZE = 16;
        public static final int BATCH_SIZE = 6;
        public static final int DAYS_THRESHOLD = 3;
        public static final int LIST_LIMIT = 10;
        public static final int FILE_LIMIT = 7;
        public static final int SAMPLE_PERCENT = 50;
        public static final int PAGE_LIMIT = 25;
        public static final int MAX_ITEMS = 15;
        public static final int SHORT_TIMEOUT_MS = 5000;
        public static final int MIN_RETRY = 3;
        public static final int FETCH_TIMEOUT_MS = 4000;
        public static final int LONG_TIMEOUT_MS = 15000;
        public static final int UPLOAD_TIMEOUT_MS = 30000;
        public static final int SAVE_INTERVAL_MS = 60000;
    }
}
