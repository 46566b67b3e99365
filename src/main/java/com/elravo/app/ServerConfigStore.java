/*
 * Keeps the ad server's JSON configuration in memory, mirrors it to a file in the app's files
 * directory, and answers typed lookups from it. The constructor reloads the last saved file, and
 * later calls either replace the whole document or merge one slot's response into it. Lookups
 * resolve a key from a slot's entry, its "sdk_configs" object, the "global_config" object or
 * "context_data", falling back to caller or built-in defaults. Save times for the whole config and
 * for each slot go to shared preferences, where the expiry checks read them.
 */
package com.elravo.app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.util.FileUtils;
import com.elravo.sdk.util.NumberParser;
import com.elravo.sdk.util.ObjectUtils;
import com.elravo.sdk.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerConfigStore implements ServerConfig {

    // config json keys
    public static final String slotConfigs = "slot_configs";
    public static final String slotKey = "slot_key";
    public static final String contextData = "context_data";
    public static final String globalConfig = "global_config";
    public static final String mediations = "mediations";
    public static final String category = "category";
    public static final String fetchPriceUrl = "fetch_price_url";
    public static final String biddingServerUrl = "bidding_server_url";
    public static final String adType = "ad_type";
    public static final String configUrlBk = "config_url_bk";
    public static final String configUrl = "config_url";
    public static final String allConfigUrlBk = "all_config_url_bk";
    public static final String allConfigUrl = "all_config_url";
    public static final String expire = "expire";
    public static final String sdkConfigs = "sdk_configs";

    private static final String logTag = "NoahConfigModel";

    // file name
    private static final String configFileName = "noah_config";
    private static final String adsDirName = "noah_ads";

    // shared preferences
    private static final String prefsName = "sp_noah_config";
    /**
     * Holds the time of the last full save; it is written only by saveConfig, never by a slot
     * merge.
     */
    private static final String allConfigsUpdateTimeKey = "all_configs_update_time";
    /**
     * Per-slot save times are stored under this prefix plus the slot key, e.g. "slot_" +
     * "banner1".
     */
    private final static String slotKeyPrefix = "slot_";

    @NonNull
    private final Context context;
    @NonNull
    public AdEngineBase engine;// ad engine

    @Nullable
    private JSONObject config; // all config info

    public ServerConfigStore(@NonNull Context context, @NonNull AdEngineBase engine) {
        this.context = context;
        this.engine = engine;
        // Loading here means a freshly built store already answers lookups from the last persisted
        // config, before any network fetch.
        loadConfigFromFile();
    }

    @Override
    public final int getInt(@NonNull String key, int defaultValue) {
        String tempString = getGlobalConfig(key);
        if (StringUtils.isNotEmpty(tempString)) {
            return NumberParser.parseInt(tempString, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public final synchronized void saveSlotConfig(@NonNull String slotKey, @NonNull JSONObject configJson) {
        boolean needSaveToFile = false;
        if (config == null) {
            // With nothing held yet, the incoming JSON becomes the whole config as is, so it is
            // written and stamped without any merge.
            config = configJson;
            needSaveToFile = true;
        } else {
            try {
                // 1: save global config
                JSONObject newGlobalConfigs = configJson.optJSONObject(globalConfig);
                if (newGlobalConfigs != null) {
                    config.put(globalConfig, newGlobalConfigs);
                    needSaveToFile = true;
                }

                // 2: save new slot config
                JSONArray newSlotConfigs = configJson.optJSONArray(slotConfigs);
                if (newSlotConfigs != null) {
                    JSONArray oldSlotConfigs = config.optJSONArray(slotConfigs);
                    if (oldSlotConfigs == null) {
                        config.put(slotConfigs, newSlotConfigs);
                        needSaveToFile = true;
                    } else {
                        for (int i = 0; i < newSlotConfigs.length(); i++) {
                            JSONObject newSlotOneConfig = newSlotConfigs.optJSONObject(i);
                            if (newSlotOneConfig != null) {
                                String newSlotKey = newSlotOneConfig.optString(ServerConfigStore.slotKey);
                                if (StringUtils.isNotEmpty(newSlotKey)) {
                                    boolean hasUpdate = false;
                                    for (int j = 0; j < oldSlotConfigs.length(); j++) {
                                        JSONObject oldSlotOneConfig = oldSlotConfigs.optJSONObject(j);
                                        // Only the first old entry with the same key is replaced;
                                        // the break stops any later duplicates from also being
                                        // overwritten.
                                        if (oldSlotOneConfig != null && newSlotKey.equals(oldSlotOneConfig.optString(ServerConfigStore.slotKey))) {
                                            oldSlotConfigs.put(j, newSlotOneConfig);
                                            hasUpdate = true;
                                            needSaveToFile = true;
                                            break;
                                        }
                                    }
                                    if (!hasUpdate) {
                                        oldSlotConfigs.put(newSlotOneConfig);
                                        needSaveToFile = true;
                                    }
                                }
                            }
                        }
                    }
                }

                // 3: config context data
                JSONObject newContextConfig = configJson.optJSONObject(contextData);
                if (newContextConfig != null) {
                    config.put(contextData, newContextConfig);
                    needSaveToFile = true;
                }
            } catch (JSONException ignored) {
            }
            // Nothing changed, so neither the file nor the slot's timestamp is touched and
            // isSlotExpired keeps its old answer.
            if (!needSaveToFile) {
                return;
            }
        }
        saveConfigToFile();
        // The stamp goes under the slotKey argument, not under the keys found in the payload.
        markSlotUpdated(slotKey);
    }

    private synchronized void markSlotUpdated(@NonNull String slotKey) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(slotKeyPrefix + slotKey, System.currentTimeMillis());
        editor.apply();
    }

    @Nullable
    private synchronized String getGlobalConfig(@NonNull String key) {
        // optString yields an empty string for a missing key, so callers treat both null and empty
        // as absent.
        if (config == null || StringUtils.isEmpty(key)) {
            return null;
        }
        JSONObject globalJsons = config.optJSONObject(ServerConfigStore.globalConfig);
        if (globalJsons == null) {
            return null;
        }
        return globalJsons.optString(key);
    }

    private synchronized void saveConfigToFile() {
        if (config != null) {
            String data = config.toString();
            if (StringUtils.isNotEmpty(data)) {
                // The file is kept at <filesDir>/noah_ads/noah_config; loadConfigFromFile reads
                // the same path.
                File file = new File(context.getFilesDir() + File.separator + adsDirName, configFileName);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException ignored) {
                    }
                }
                // Errors from creating the directory or file are not reported; the write is
                // attempted regardless.
                FileUtils.writeFile(file, data, false);
            }
        }
    }

    private synchronized void loadConfigFromFile() {
        File file = new File(context.getFilesDir() + File.separator + adsDirName, configFileName);
        if (file.exists()) {
            String data = FileUtils.readFile(file);
            if (StringUtils.isNotEmpty(data)) {
                try {
                    // Unparseable file content is ignored, leaving config null until a later save
                    // supplies one.
                    config = new JSONObject(data);
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    public final boolean isExpired() {
        String tempValue = getGlobalConfig(expire);
        // Defaults to one hour (3,600,000 ms) when global_config has no usable "expire".
        long expireTime = 60 * 60 * 1000L;
        if (StringUtils.isNotEmpty(tempValue)) {
            expireTime = NumberParser.parseLong(tempValue, expireTime);
        }
        // A zero or negative expire turns expiry off, so the config never counts as stale.
        if (expireTime <= 0) {
            return false;
        } else {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            long updateTime = prefs.getLong(allConfigsUpdateTimeKey, -1);
            // No full save recorded yet, so the config is treated as expired.
            if (updateTime <= 0) {
                return true;
            } else {
                long now = System.currentTimeMillis();
                // For example, with expire "7200000" and a save three hours ago, 10,800,000 >
                // 7,200,000 gives true.
                return now - updateTime > expireTime;
            }
        }
    }

    private void markAllConfigsUpdated() {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(allConfigsUpdateTimeKey, System.currentTimeMillis());
        editor.apply();
    }

    @Override
    public final synchronized void saveConfig(@NonNull JSONObject configJson) {
        // Replaces the whole document, dropping slots absent from configJson, and stamps the
        // full-config time, unlike saveSlotConfig which stamps only one slot.
        config = configJson;
        saveConfigToFile();
        markAllConfigsUpdated();
    }

    @Override
    public final synchronized boolean hasConfig() {
        return config != null;
    }

    @Override
    @Nullable
    public final synchronized List<String> getSlotUrls() {
        if (config == null) {
            return null;
        }
        // Returns each entry's slot_key in array order, or null when there is no config or the
        // array is missing or empty.
        JSONArray slotJsons = config.optJSONArray(slotConfigs);
        if (slotJsons != null && slotJsons.length() > 0) {
            List<String> slotUrls = new ArrayList<String>();
            for (int i = 0; i < slotJsons.length(); i++) {
                JSONObject json = slotJsons.optJSONObject(i);
                slotUrls.add(json.optString(slotKey));
            }
            return slotUrls;
        } else {
            return null;
        }
    }

    // 根据广告位id读取一些配置 返回json数组
    @Override
    @Nullable
    public final synchronized JSONArray getJsonArray(@NonNull String slotId) {
        if (config == null || StringUtils.isEmpty(slotId)) {
            return null;
        }
        JSONArray slotJsons = config.optJSONArray(slotConfigs);
        if (slotJsons != null && slotJsons.length() > 0) {
            // Only the first entry whose slot_key matches is used; its "mediations" array is
            // returned, or null if it has none.
            for (int i = 0; i < slotJsons.length(); i++) {
                JSONObject json = slotJsons.optJSONObject(i);
                if (json != null) {
                    if (slotId.equals(json.optString(slotKey))) {
                        return json.optJSONArray(mediations);
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    private synchronized String findSlotValue(@NonNull String slotId, @NonNull String key) {
        if (config == null || StringUtils.isEmpty(slotId) || StringUtils.isEmpty(key)) {
            return null;
        }
        JSONArray slotJsons = config.optJSONArray(slotConfigs);
        if (slotJsons != null && slotJsons.length() > 0) {
            for (int i = 0; i < slotJsons.length(); i++) {
                JSONObject json = slotJsons.optJSONObject(i);
                if (json != null) {
                    if (slotId.equals(json.optString(slotKey))) {
                        return json.optString(key);
                    }
                }
            }
        }
        return null;

    }

    @Nullable
    private synchronized String findSlotSdkConfig(@NonNull String slotId, @NonNull String key) {
        if (config == null || StringUtils.isEmpty(slotId) || StringUtils.isEmpty(key)) {
            return null;
        }
        JSONArray slotJsons = config.optJSONArray(slotConfigs);
        if (slotJsons != null && slotJsons.length() > 0) {
            for (int i = 0; i < slotJsons.length(); i++) {
                JSONObject json = slotJsons.optJSONObject(i);
                if (json != null) {
                    if (slotId.equals(json.optString(slotKey))) {
                        JSONObject jsonObject = json.optJSONObject(sdkConfigs);
                        if (jsonObject == null) {
                            return null;
                        }
                        return jsonObject.optString(key);
                    }
                }
            }
        }
        return null;

    }

    @Override
    public final int getIntConfigWithDefault(@NonNull String slotId, @NonNull String key, int defaultValue) {
        // Resolution order is the slot's sdk_configs value first, then global_config, then
        // defaultValue; an unparseable number also falls back to defaultValue.
        String tempValue = getSlotOrGlobalConfig(slotId, key);
        if (StringUtils.isNotEmpty(tempValue)) {
            return NumberParser.parseInt(tempValue, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public final long getLongConfigWithDefault(@NonNull String slotId, @NonNull String key, long defaultValue) {
        String tempValue = getSlotOrGlobalConfig(slotId, key);
        if (StringUtils.isNotEmpty(tempValue)) {
            return NumberParser.parseLong(tempValue, defaultValue);
        }
        return defaultValue;
    }

    @Override
    @NonNull
    public final String getStringConfigWithDefault(@NonNull String slotId, @NonNull String key, @NonNull String defaultValue) {
        String tempValue = getSlotOrGlobalConfig(slotId, key);
        if (StringUtils.isNotEmpty(tempValue)) {
            return tempValue;
        }
        return defaultValue;
    }

    // the slot's sdk config wins over the global config
    @Nullable
    private String getSlotOrGlobalConfig(@NonNull String slotId, @NonNull String key) {
        // For example, with sdk_configs {"timeout":"500"} and global {"timeout":"800"} this
        // returns "500"; without the slot value it returns "800".
        String tempValue = findSlotSdkConfig(slotId, key);
        if (StringUtils.isNotEmpty(tempValue)) {
            return tempValue;
        } else {
            tempValue = getGlobalConfig(key);
            if (StringUtils.isNotEmpty(tempValue)) {
                return tempValue;
            }
        }
        return null;
    }

    @Override
    public final boolean hasSlotConfig(String slotId) {
        // Asks for the matching slot's own slot_key, so any non-empty slotId that matches an entry
        // gives true, and no match gives false.
        String slot = findSlotValue(slotId, slotKey);
        return StringUtils.isNotEmpty(slot == null ? "" : slot);
    }

    @Override
    public final double getDoubleConfig(@NonNull String slotId, @NonNull String key) {
        String tempString = findSlotValue(slotId, key);
        if (StringUtils.isNotEmpty(tempString)) {
            // -1 is both the missing-value result and the fallback given to the parser.
            return NumberParser.parseDouble(tempString, -1);
        }
        return -1;
    }

    @Override
    @NonNull
    public final synchronized String getStringSetting(@NonNull String key, @NonNull String defaultValue) {
        if (config == null) {
            return defaultValue;
        }
        JSONObject jsonObject = config.optJSONObject(contextData);
        if (jsonObject == null) {
            return defaultValue;
        }
        String value = jsonObject.optString(key);
        if (StringUtils.isEmpty(value)) {
            return defaultValue;
        } else {
            return value;
        }
    }

    @Override
    public final String getSlotRequestUrl() {
        // The server URL comes from the global config_url, with a built-in endpoint as default.
        return getString(configUrl, "https://ssp-partner.mediation.example/mediations");
    }

    @Override
    @NonNull
    public final String getString(@NonNull String key, @NonNull String defaultValue) {
        String tempString = getGlobalConfig(key);
        if (StringUtils.isNotEmpty(tempString)) {
            return tempString;
        }
        return defaultValue;
    }

    @Override
    public final long getLongConfig(@NonNull String key) {
        String tempString = getGlobalConfig(key);
        if (StringUtils.isNotEmpty(tempString)) {
            // Both branches fall back to one hour in milliseconds.
            return NumberParser.parseLong(tempString, 60 * 60 * 1000L);
        } else {
            return 60 * 60 * 1000;
        }
    }

    @Override
    public final long getLongByGroupWithDefault(@NonNull String slot, @NonNull String key, long defaultValue) {
        String tempString = findSlotValue(slot, key);
        if (StringUtils.isNotEmpty(tempString)) {
            return NumberParser.parseLong(tempString, defaultValue);
        }
        return defaultValue;
    }

    @Override
    @NonNull
    public final String getStringByGroupWithDefault(@NonNull String slot, @NonNull String key, @NonNull String defaultValue) {
        String tempString = findSlotValue(slot, key);
        // Unlike the other getters this checks only for null, so a matched slot lacking the key
        // returns "" instead of defaultValue.
        if (tempString != null) {
            return tempString;
        }
        return defaultValue;
    }

    @Override
    public final String getRequestUrl() {
        String resultUrl = null;
        // A non-empty URL from the engine's SDK config takes precedence over all_config_url from
        // the global config.
        if (ObjectUtils.isNotNull(engine)) {
            resultUrl = engine.getSdkConfig().getMockFetchConfigUrl();
        }
        if (StringUtils.isNotEmpty(resultUrl)) {
            return resultUrl;
        } else {
            return getString(allConfigUrl, "");
        }
    }

    @Override
    public final synchronized int getCacheCount() {
        if (config == null) {
            return -1;
        }
        JSONObject jsonObject = config.optJSONObject(contextData);
        if (jsonObject == null) {
            return -1;
        }
        // Reads the integer under "category" in context_data, with -1 when there is no config, no
        // context_data or no such value.
        return jsonObject.optInt(category, -1);
    }

    @Override
    public final String getBiddingServerUrl() {
        // Both price endpoints come from the global config with built-in defaults.
        return getString(biddingServerUrl, "http://adn.adserver.example/adns/noah/bidding_server/enquiry_price");
    }

    @Override
    public final String getFetchPriceUrl() {
        return getString(fetchPriceUrl, "http://bidding.adserver.example/sdkserver/price_request");
    }

    /**
     * The following getters return fixed values and read nothing from the config.
     */
    @Override
    public final boolean isSwitchOn() {
        return true;
    }

    @Override
    public final int getSlotTimeout() {
        return -1;
    }

    @Override
    public final boolean isPreloadEnabled() {
        return true;
    }

    @Override
    public final boolean isDownloadOnWifi() {
        return false;
    }

    @Override
    @Deprecated
    public final boolean isAdCacheEnabled() {
        return true;
    }

    @Override
    public final int getAdnLimit(int adType) {
        // Returns its argument unchanged.
        return adType;
    }

    @Override
    public final int getIntByGroup(@NonNull String slot, @NonNull String key) {
        // Read from the slot entry itself, not from sdk_configs or global config; -1 when absent
        // or unparseable.
        String tempString = findSlotValue(slot, key);
        if (StringUtils.isNotEmpty(tempString)) {
            return NumberParser.parseInt(tempString, -1);
        } else {

            return -1;
        }
    }

    @Override
    public final int getMaxRetryCount() {
        return -1;
    }

    // reads the "sticky_top" json of the slot and looks up the given index in it
    @Override
    public final int getStickyTopPosition(String slotId, int index) {
        // sticky_top is resolved like other slot settings and must be a JSON object keyed by
        // index, e.g. {"0":3} with index 0 gives 3. A missing setting yields an empty string,
        // whose parse fails and returns -1.
        String stickyTop = getStringConfigWithDefault(slotId, "sticky_top", "");
        try {
            return new JSONObject(stickyTop).optInt(String.valueOf(index), -1);
        } catch (JSONException e) {
            e.getMessage();
            return -1;
        }
    }

    @Override
    public final boolean isSlotExpired(@NonNull String slotId) {
        // A slot can expire only while the whole config is also expired; a fresh full save keeps
        // every slot current.
        if (!isExpired()) {
            return false;
        }

        // Each slot may set its own "expire" through sdk_configs, else the global one, else one
        // hour; zero or less disables slot expiry.
        long expireTime = getLongConfigWithDefault(slotId, expire, 60 * 60 * 1000L);
        if (expireTime <= 0) {
            return false;
        } else {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // This timestamp is set only by saveSlotConfig, so a slot never merged on its own
            // counts as expired once the full config is.
            long updateTime = prefs.getLong(slotKeyPrefix + slotId, -1);
            if (updateTime <= 0) {
                return true;
            } else {
                long now = System.currentTimeMillis();
                return now - updateTime > expireTime;
            }
        }
    }

    @Override
    public final int getAdTypeBySlot(@NonNull String slotKeyString) {
        // ad_type is read from the slot entry itself, giving -1 when missing or not an integer.
        String adType = findSlotValue(slotKeyString, ServerConfigStore.adType);
        if (StringUtils.isNotEmpty(adType)) {
            return NumberParser.parseInt(adType, -1);
        } else {
            return -1;
        }
    }


}
