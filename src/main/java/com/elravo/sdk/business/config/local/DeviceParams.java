/*
 * Gathers app and device information for an ad request into one string map and answers lookups by
 * key with a three-step fallback. The constructor opens a private SharedPreferences file and fills
 * the map once from Build, device utilities and the engine's SDK config, so those values are a
 * snapshot taken at construction. getValue tries the map, then stored preferences, then a computed
 * default. getParams runs that lookup for each key in PARAM_KEYS. Every method that touches the
 * map or the preferences is synchronized on the instance, because the map is a plain HashMap.
 */
package com.elravo.sdk.business.config.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.Nullable;

import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.common.net.util.UserAgentUtil;
import com.elravo.sdk.util.DeviceUtil;
import com.elravo.sdk.util.NetworkUtil;
import com.elravo.sdk.util.PackageInfoUtil;
import com.elravo.sdk.util.StringUtils;
import com.elravo.sdk.util.TimeZoneUtil;

import device.id.core.ContextHolder;
import device.id.core.generator.UtdidProvider;
import app.cache.CacheEntry;
import app.cache.CacheStore;
import device.id.store.common.text.TextHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 负责汇总收集一次广告请求中 App 和设备的信息
 *
 */
public final class DeviceParams {

    // api 参数常量 key 值
    public static final class ParamKeys {
        /**
         * Six of these keys (trc_enable, ua, scr_width, scr_height, gmt_timezone, ortb_net) are
         * not in PARAM_KEYS, so getParams leaves them out and only getValue returns them.
         */
        public static final String PLATFORM = "platform";
        public static final String BRAND = "brand";
        public static final String MODEL = "model";
        public static final String ROM = "rom";
        public static final String ISP = "isp";
        public static final String MEM = "mem";
        public static final String RESOLUTION = "resolution";
        public static final String CPU = "cpu";
        public static final String MCC_MNC = "mcc_mnc";
        public static final String MAC = "mac";
        /**
         * fillParams never puts net into the map, so getValue reads it from preferences or,
         * failing that, asks NetworkUtil again on every call.
         */
        public static final String NET = "net";
        public static final String ORTB_NET = "ortb_net";
        public static final String LANGUAGE = "language";
        public static final String GAID = "gaid";

        public static final String TRC_ENABLE = "trc_enable";
        public static final String ANDROID_ID = "android_id";
        public static final String PKG_NAME = "pkg_name";
        public static final String ISUNAME = "isuname";
        public static final String PKG_VN = "pkg_vn";
        public static final String PKG_VC = "pkg_vc";
        public static final String SDK_VN = "sdk_vn";
        public static final String SDK_VC = "sdk_vc";
        public static final String API_LEVEL = "api_level";
        public static final String UA = "ua";
        public static final String SCR_WIDTH = "scr_width";
        public static final String SCR_HEIGHT = "scr_height";
        public static final String GMT_TIMEZONE = "gmt_timezone";
        // 客户端 ip
        public static final String IP = "ip";
        // 所在国家
        public static final String COUNTRY = "country";
        // 所在省
        public static final String PROVINCE = "province";
        // 所在城市
        public static final String CITY = "city";
        // app id
        public static final String APP_KEY = "app_key";
        public static final String OAID = "oaid";
        public static final String UTDID = "utdid";
        public static final String ORI_UTDID = "ori_utdid";
        public static final String ALI_UTDID = "ali_utdid";
    }

    /**
     * getParams 返回的参数键
     */
    @androidx.annotation.NonNull
    private static final String[] PARAM_KEYS = new String[]{
            ParamKeys.PLATFORM, ParamKeys.BRAND, ParamKeys.MODEL, ParamKeys.ROM, ParamKeys.ISP, ParamKeys.MEM,
            ParamKeys.RESOLUTION, ParamKeys.CPU, ParamKeys.MCC_MNC, ParamKeys.MAC, ParamKeys.LANGUAGE, ParamKeys.NET,
            ParamKeys.GAID, ParamKeys.API_LEVEL, ParamKeys.ANDROID_ID, ParamKeys.PKG_NAME, ParamKeys.PKG_VN,
            ParamKeys.PKG_VC, ParamKeys.SDK_VN, ParamKeys.SDK_VC, ParamKeys.UTDID, ParamKeys.ALI_UTDID,
            ParamKeys.IP, ParamKeys.COUNTRY, ParamKeys.PROVINCE, ParamKeys.CITY, ParamKeys.APP_KEY, ParamKeys.OAID,
            ParamKeys.ORI_UTDID, ParamKeys.ISUNAME
    };

    @androidx.annotation.NonNull
    private AdEngineBase engine;
    /**
     * Nullable by annotation but set in the constructor; getStoredValue and storeValue still check
     * it for null.
     */
    @Nullable
    private SharedPreferences prefs;
    @Nullable
    private SharedPreferences.Editor prefsEditor;

    @androidx.annotation.NonNull
    private Context context;

    @androidx.annotation.NonNull
    private Map<String, String> params;

    /**
     * prefsEditor is created once here and reused by storeValue and commitPrefs. fillParams runs
     * last and reads only context and engine.
     */
    public DeviceParams(@androidx.annotation.NonNull AdEngineBase engine, @androidx.annotation.NonNull Context context, @androidx.annotation.NonNull final String prefFileName) {
        this.engine = engine;
        this.context = context;
        this.prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        new StringBuilder("Noah getsped ").append(prefs);
        this.prefsEditor = prefs.edit();
        fillParams();
    }

    /**
     * 初始化Api 请求所需的动态参数
     */
    private synchronized void fillParams() {
        // A fresh HashMap replaces any earlier one, so running this again discards values that
        // cacheValue copied in.
        params = new HashMap<String, String>();
        params.put(ParamKeys.PLATFORM, "android");
        params.put(ParamKeys.BRAND, Build.BRAND);
        params.put(ParamKeys.MODEL, Build.MODEL);
        params.put(ParamKeys.ISP, DeviceUtil.getIsp(context));
        params.put(ParamKeys.ROM, Build.VERSION.RELEASE);
        // mem is the JVM's current heap total from Runtime.totalMemory, not the device's physical
        // memory.
        params.put(ParamKeys.MEM, String.valueOf(Runtime.getRuntime().totalMemory()));
        params.put(ParamKeys.RESOLUTION, DeviceUtil.getResolution(context));
        params.put(ParamKeys.CPU, Build.CPU_ABI);
        params.put(ParamKeys.MCC_MNC, DeviceUtil.getMccMnc(context));
        params.put(ParamKeys.MAC, DeviceUtil.getMac());
        params.put(ParamKeys.LANGUAGE, Locale.getDefault().getLanguage());

        params.put(ParamKeys.GAID, DeviceUtil.getGaid());
        params.put(ParamKeys.TRC_ENABLE, String.valueOf(DeviceUtil.getTrcEnable()));

        params.put(ParamKeys.ANDROID_ID, DeviceUtil.getAndroidId(context));

        params.put(ParamKeys.PKG_NAME, context.getPackageName());
        params.put(ParamKeys.ISUNAME, PackageInfoUtil.getIsuname());
        params.put(ParamKeys.PKG_VN, DeviceUtil.getVersionName(context));
        params.put(ParamKeys.PKG_VC, String.valueOf(DeviceUtil.getVersionCode(context)));
        // sdk_vn and sdk_vc are fixed literals in this code.
        params.put(ParamKeys.SDK_VN, "1.7.7");
        params.put(ParamKeys.SDK_VC, "23");

        params.put(ParamKeys.API_LEVEL, String.valueOf(DeviceUtil.getApiLevel()));
        params.put(ParamKeys.UA, UserAgentUtil.getUserAgent());
        params.put(ParamKeys.SCR_WIDTH, String.valueOf(DeviceUtil.getScreenWidth(context)));
        params.put(ParamKeys.SCR_HEIGHT, String.valueOf(DeviceUtil.getScreenHeight(context)));
        params.put(ParamKeys.GMT_TIMEZONE, TimeZoneUtil.getGmtTimeZone());

        params.put(ParamKeys.APP_KEY, engine.getSdkConfig().getAppKey());
        params.put(ParamKeys.OAID, engine.getSdkConfig().getOaid());
        // ori_utdid keeps the configured value as it is, even when empty, while utdid below may be
        // filled from other sources.
        params.put(ParamKeys.ORI_UTDID, engine.getSdkConfig().getUtdid());

        // utdid and ali_utdid each call resolveUtdid, so the resolution runs twice.
        params.put(ParamKeys.UTDID, resolveUtdid());
        params.put(ParamKeys.ALI_UTDID, resolveUtdid());
    }

    @androidx.annotation.NonNull
    private String resolveUtdid() {
        // Order: the configured utdid when it is non-empty. Otherwise, outside cache mode,
        // ContextHolder is initialized and UtdidProvider is asked. In cache mode, the utdid from
        // the stored CacheEntry is used, or a fixed fallback string. Any Throwable is swallowed
        // and leaves the configured value, and null is returned as "".
        String utdid = engine.getSdkConfig().getUtdid();
        if (StringUtils.isEmpty(utdid)) {
            try {
                // The context is handed to ContextHolder before its mode is checked or it is
                // initialized.
                if (context != null) {
                    ContextHolder.getInstance().setContext(context);
                    if (!ContextHolder.getInstance().isCacheMode()) {
                        ContextHolder.getInstance().initialize();
                        utdid = UtdidProvider.getInstance().getUtdid();
                    } else {
                        CacheEntry cacheEntry = CacheStore.load(context);
                        if (cacheEntry != null && !TextHelper.isEmpty(cacheEntry.utdid)) {
                            utdid = cacheEntry.utdid;
                        } else {
                            utdid = "ffffffffffffffffffffffff";
                        }
                    }
                } else {
                    utdid = "ffffffffffffffffffffffff";
                }
            } catch (Throwable t) {
            }
        }
        return utdid == null ? "" : utdid;
    }

    /**
     * 提交 SharedPreferences 的修改
     */
    private synchronized void commitPrefs() {
        // commit writes the staged edits synchronously on the calling thread.
        if (prefsEditor != null) {
            prefsEditor.commit();
        }
    }

    /**
     * 获取完整的参数列表
     *
     */
    @androidx.annotation.NonNull
    public synchronized final Map<String, String> getParams() {
        // Each call builds a new map, so callers can change it without touching params. A key
        // found nowhere still appears, mapped to whatever getValue returns for it.
        final Map<String, String> map = new HashMap<String, String>();
        for (String key : PARAM_KEYS) {
            map.put(key, getValue(key));
        }
        return map;
    }

    /**
     * 从 SharedPreferences 里获取值
     */
    @Nullable
    private synchronized String getStoredValue(@androidx.annotation.NonNull String name) {
        // Returns "" rather than null when the preference is missing or prefs is null.
        return (prefs != null) ? prefs.getString(name, "") : "";
    }

    /**
     * 根据 key 来获取值
     *
     * @param key 参数的键名
     * @return 参数的值
     */
    @androidx.annotation.NonNull
    public final synchronized String getValue(@androidx.annotation.NonNull final String key) {

        // 1. 从动态获取的参数中获取
        String value = getParam(key);
        // An empty string in the map counts as missing and falls through. Example: ip is never
        // filled, so a non-empty stored "ip" preference wins, otherwise engine config client_ip,
        // otherwise "".
        if (StringUtils.isNotEmpty(value)) {
            return value;
        }
        // 2. 从 SharedPreferences 中获取
        value = getStoredValue(key);
        if (StringUtils.isNotEmpty(value)) {
            // A value found in preferences is copied into the map, so later lookups of that key
            // stop at step 1. It is not written back to preferences.
            cacheValue(key, value);
            return value;
        }
        // 3. 都拿不到则生成默认值
        return getDefaultValue(key);
    }

    @Nullable
    private synchronized String getParam(@androidx.annotation.NonNull String key) {
        return params.get(key);
    }

    /**
     * 存入 SharedPreferences
     *
     * @param key   参数键名
     * @param value 对应的参数值
     */
    private synchronized void storeValue(@androidx.annotation.NonNull String key, @androidx.annotation.NonNull String value) {
        if (prefsEditor != null) {
            // Only stages the change in the editor; nothing is persisted until commitPrefs calls
            // commit.
            prefsEditor.putString(key, value);
        }
    }

    private synchronized void cacheValue(@androidx.annotation.NonNull String key, @androidx.annotation.NonNull String value) {
        params.put(key, value);
    }

    /**
     * 生成一个默认值
     *
     * @param key 参数的键名
     * @return 参数的默认值
     */
    @androidx.annotation.NonNull
    private synchronized String getDefaultValue(@androidx.annotation.NonNull String key) {
        // Defaults are computed on each call and never cached, so net and ortb_net follow the
        // current network. ip, country, province and city come from the engine config, with ""
        // when unset. app_key reads the SDK config again, which matters only when the value filled
        // at construction was empty.
        switch (key) {
            case ParamKeys.NET:
                return NetworkUtil.getNetworkType();
            case ParamKeys.ORTB_NET:
                return String.valueOf(NetworkUtil.getOrtbNetworkType());
            case ParamKeys.IP:
                return engine.getConfig().getString("client_ip", "");
            case ParamKeys.COUNTRY:
                return engine.getConfig().getString("country", "");
            case ParamKeys.PROVINCE:
                return engine.getConfig().getString("province", "");
            case ParamKeys.CITY:
                return engine.getConfig().getString("city", "");
            case ParamKeys.APP_KEY:
                return engine.getSdkConfig().getAppKey();
            default:
                // Any other key, such as brand, falls back to an empty string.
                return "";
        }
    }
}
