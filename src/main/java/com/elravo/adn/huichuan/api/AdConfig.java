/*
 * Holds the SDK-wide settings as static fields, so every caller in the process reads and writes
 * one shared copy. Each setter stores its argument and hands the same value back, so a call can
 * sit inside an expression. The nested Builder gathers values in its public fields. Its apply step
 * copies all of them into these statics in one pass, and also passes the context and the debug
 * flag on to GlobalConfig2. A value persists until the next setter call or apply.
 */
package com.elravo.adn.huichuan.api;

import android.content.Context;

import com.elravo.adn.huichuan.constant.GlobalConfig2;

public final class AdConfig {
    /**
     * Public, and written both directly and by Builder.apply; when true, isAdAllowed starts to
     * depend on adEnabled. Builder.apply keeps GlobalConfig2.debug equal to it, but a direct
     * assignment here leaves GlobalConfig2 unchanged.
     */
    public static boolean debug = false;
    /**
     * Shared application context; getContext and getAppContext both return it, and it stays null
     * until setAppContext or Builder.apply runs.
     */
    private static Context appContext;
    private static String channel;
    private static String mediaId;
    private static String placementId;
    private static String sdkType;
    private static String deviceId;
    private static String packageName;
    private static String appName;
    private static String sessionId;
    private static String osVersion;
    private static String region;
    private static String userId;
    private static String userToken;
    private static String appKey;
    /**
     * Holds whatever array reference setTags receives, so later changes the caller makes to that
     * array show through getTags.
     */
    private static String[] tags;
    private static boolean logEnabled;
    private static boolean autoRefresh;

    /**
     * Starts true, so in debug mode ads stay allowed until something turns this off.
     */
    private static boolean adEnabled = true;

    private static boolean useHttps;

    private static boolean preload;

    private static boolean traceEnabled;

    private static boolean testMode;

    public static String getAppKey() {
        return appKey;
    }

    public static Context getContext() {
        return appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns the context it was given, not the previous one; Builder.apply reads it back through
     * getAppContext right after calling this.
     */
    public static Context setAppContext(Context context) {
        appContext = context;
        return context;
    }

    /**
     * Only has an effect while debug is true, because isAdAllowed ignores it otherwise.
     */
    public static boolean setAdEnabled(boolean enabled) {
        adEnabled = enabled;
        return enabled;
    }

    // Outside debug mode ads are always allowed.
    public static boolean isAdAllowed() {
        // In debug mode the answer is adEnabled: debug true with adEnabled false gives false, and
        // every other combination gives true.
        return !debug || adEnabled;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String setDeviceId(String deviceId) {
        AdConfig.deviceId = deviceId;
        return deviceId;
    }

    public static String getPlacementId() {
        return placementId;
    }

    public static String setPlacementId(String placementId) {
        AdConfig.placementId = placementId;
        return placementId;
    }

    public static String getSdkType() {
        return sdkType;
    }

    public static String setSdkType(String sdkType) {
        AdConfig.sdkType = sdkType;
        return sdkType;
    }

    public static String getMediaId() {
        return mediaId;
    }

    public static String setMediaId(String mediaId) {
        AdConfig.mediaId = mediaId;
        return mediaId;
    }

    public static String setPackageName(String packageName) {
        AdConfig.packageName = packageName;
        return packageName;
    }

    public static String setAppName(String appName) {
        AdConfig.appName = appName;
        return appName;
    }

    private static String getSessionId() {
        return sessionId;
    }

    public static String setSessionId(String sessionId) {
        AdConfig.sessionId = sessionId;
        return sessionId;
    }

    private static String getRegion() {
        return region;
    }

    public static String setRegion(String region) {
        AdConfig.region = region;
        return region;
    }

    public static String getChannel() {
        return channel;
    }

    public static String setChannel(String channel) {
        AdConfig.channel = channel;
        return channel;
    }

    /**
     * The static starts false until this or Builder.apply runs, while a fresh Builder defaults
     * preload to true.
     */
    public static boolean setPreload(boolean preload) {
        AdConfig.preload = preload;
        return preload;
    }

    public static boolean isPreload() {
        return preload;
    }

    public static boolean setUseHttps(boolean useHttps) {
        AdConfig.useHttps = useHttps;
        return useHttps;
    }

    public static boolean setTraceEnabled(boolean traceEnabled) {
        AdConfig.traceEnabled = traceEnabled;
        return traceEnabled;
    }

    public static boolean setTestMode(boolean testMode) {
        AdConfig.testMode = testMode;
        return testMode;
    }

    public static String[] setTags(String[] tags) {
        AdConfig.tags = tags;
        return tags;
    }

    public static String[] getTags() {
        return tags;
    }

    public static boolean setLogEnabled(boolean logEnabled) {
        AdConfig.logEnabled = logEnabled;
        return logEnabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static boolean setAutoRefresh(boolean autoRefresh) {
        AdConfig.autoRefresh = autoRefresh;
        return autoRefresh;
    }

    public static boolean isAutoRefresh() {
        return autoRefresh;
    }

    private static String getOsVersion() {
        return osVersion;
    }

    public static String setOsVersion(String osVersion) {
        AdConfig.osVersion = osVersion;
        return osVersion;
    }

    private static String getUserId() {
        return userId;
    }

    public static String setUserId(String userId) {
        AdConfig.userId = userId;
        return userId;
    }

    private static String getUserToken() {
        return userToken;
    }

    public static String setUserToken(String userToken) {
        AdConfig.userToken = userToken;
        return userToken;
    }

    public static String getAppName() {
        return appName;
    }

    private static String getPackageName() {
        return packageName;
    }

    public static String setAppKey(String appKey) {
        AdConfig.appKey = appKey;
        return appKey;
    }

    public static boolean isUseHttps() {
        return useHttps;
    }

    public static boolean isTraceEnabled() {
        return traceEnabled;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    /**
     * Collects settings before they are pushed into AdConfig's statics; its fields are public and
     * can be set directly, while its chaining setters are private and return this. Defaults are
     * adEnabled and preload true, osName "android", appKey "0", and everything else null or false.
     */
    public static final class Builder {
        public Context appContext;
        public String channel;
        public String placementId;
        public String sdkType;
        public String osName = "android";
        public String deviceId;
        public String packageName;
        public String appName;
        public String sessionId;
        public String osVersion;
        public String region;
        public String userId;
        public String userToken;
        public String appKey = "0";
        public boolean adEnabled;
        public boolean preload;
        public boolean useHttps;
        public boolean traceEnabled;
        public boolean testMode;
        public String[] tags;
        public boolean logEnabled;
        public boolean autoRefresh;

        /**
         * Defaults to false; apply copies it into both AdConfig.debug and GlobalConfig2.debug.
         */
        public boolean debug;

        /**
         * Turns adEnabled and preload on here, unlike the other flags, which keep Java's false
         * default.
         */
        public Builder() {
            adEnabled = true;
            preload = true;
        }

        private Builder setAppContext(Context context) {
            appContext = context;
            return this;
        }

        /**
         * Can only clear the flag; turning debug on goes through the public field.
         */
        private Builder disableDebug() {
            debug = false;
            return this;
        }

        private Builder enableAds() {
            adEnabled = true;
            return this;
        }

        private Builder setPreload(boolean preload) {
            this.preload = preload;
            return this;
        }

        private Builder setUseHttps(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

        private Builder setTraceEnabled(boolean traceEnabled) {
            this.traceEnabled = traceEnabled;
            return this;
        }

        private Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        private Builder setSdkType(String sdkType) {
            this.sdkType = sdkType;
            return this;
        }

        private Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        private Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        private Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        private Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        private Builder setOsName(String osName) {
            this.osName = osName;
            return this;
        }

        private Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        private Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        private Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        private Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        private Builder setOsVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        private Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        private Builder setUserToken(String userToken) {
            this.userToken = userToken;
            return this;
        }

        private Builder setTags(String[] tags) {
            this.tags = tags;
            return this;
        }

        private Builder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        private Builder setAutoRefresh(boolean autoRefresh) {
            this.autoRefresh = autoRefresh;
            return this;
        }

        /**
         * Writes every builder field into AdConfig, unset ones included, so a null or false here
         * replaces any earlier static value rather than keeping it.
         */
        private void apply() {
            // Must run before the next line, which reads the context back through getAppContext;
            // if the two were swapped, GlobalConfig2 would get the previous context.
            AdConfig.setAppContext(appContext);
            GlobalConfig2.setContext(AdConfig.getAppContext());
            AdConfig.setPreload(preload);
            // Assigned directly because AdConfig has no debug setter; the same value goes to
            // GlobalConfig2 on the next line.
            AdConfig.debug = debug;
            GlobalConfig2.debug = debug;
            AdConfig.setAdEnabled(adEnabled);
            AdConfig.setUseHttps(useHttps);
            AdConfig.setTraceEnabled(traceEnabled);
            AdConfig.setTestMode(testMode);
            AdConfig.setChannel(channel);
            // osName is what lands in mediaId, so with a default builder getMediaId returns
            // "android" after apply.
            AdConfig.setMediaId(osName);
            AdConfig.setPlacementId(placementId);
            AdConfig.setSdkType(sdkType);
            AdConfig.setDeviceId(deviceId);
            AdConfig.setPackageName(packageName);
            AdConfig.setAppName(appName);
            AdConfig.setSessionId(sessionId);
            AdConfig.setOsVersion(osVersion);
            AdConfig.setRegion(region);
            AdConfig.setUserId(userId);
            AdConfig.setUserToken(userToken);
            AdConfig.setAppKey(appKey);
            AdConfig.setTags(tags);
            AdConfig.setLogEnabled(logEnabled);
            AdConfig.setAutoRefresh(autoRefresh);
        }
    }

}
