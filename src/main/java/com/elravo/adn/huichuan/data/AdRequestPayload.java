/*
 * Plain holder for the values of one ad request, with no logic of its own: the builder of a
 * request fills the nested groups and JsonBinder turns them into the request body. The groups
 * cover the app and placement, the device, the user, one entry per ad place, and a control flag,
 * while three groups carry no fields at all. Every value, even a size, a flag or a count, is a
 * String, so numbers must be turned into text before they are set. All fields are public and
 * mutable, and nothing here checks or fills them.
 */
package com.elravo.adn.huichuan.data;

import java.util.List;

/**
 * The body of an ad request; JsonBinder writes each field under its name.
 */
public final class AdRequestPayload {

    public AppInfo appInfo;
    public DeviceInfo deviceInfo;
    public UserInfo userInfo;
    public NetworkInfo2 networkInfo;
    public SdkInfo sdkInfo;
    public ExtInfo extInfo;
    /**
     * One ImpressionInfo per ad place asked for, so a request for several places carries several
     * entries.
     */
    public List<ImpressionInfo> impressions;
    public ControlInfo controlInfo;

    public static final class AppInfo {
        public String mediaId;
        public String appVersion;
        public String appSecret;
        /**
         * AppInfo and DeviceInfo each have their own sdkType, and each must be filled separately.
         */
        public String sdkType;
        public String testFlag;
        public String packageName;
        public String placementId;
        public String channel;
        public String deviceId;
        public String country;
        public String language;
        public String timezone;
    }

    public static final class DeviceInfo {
        public String androidId;
        public String imei;
        public String deviceImei;
        public String imsi;
        public String iccid;
        public String serialNumber;
        public String deviceModel;
        public String os;
        public String osVersion;
        public String cpuAbi;
        public String userAgent;
        /**
         * Held as text like every other number in the payload.
         */
        public String screenWidth;
        public String screenHeight;
        public String rootStatus;
        public String networkType;
        public String operatorName;
        public String brand;
        public String sdkType;
        public String appName;
        public String ip;
    }

    public static final class UserInfo {
        public String userId;
        public String userToken;
        public String gender;
        public String userCategory;
    }

    /**
     * Sent as an empty object.
     */
    public static final class NetworkInfo2 {
    }

    /**
     * Sent as an empty object.
     */
    public static final class SdkInfo {
    }

    /**
     * Sent as an empty object.
     */
    public static final class ExtInfo {
    }

    /**
     * One ad place asked for.
     */
    public static final class ImpressionInfo {
        public String slotId;
        public String appKey;
        public String impressionIndex;
        public String width;
        public String height;
        public String adType;
        public String extData;
        public String supportDeepLink;
        public String supportDownload;
        public String supportInteract;
        public String extra;
    }

    public static final class ControlInfo {
        public String controlFlag;
    }
}
