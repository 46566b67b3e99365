/*
 * Abstract base that pairs integer parameter keys with getters that subclasses override to supply
 * the values. Most keys sit in the 1000 range for common parameters and the 3000 range for init,
 * config and log keys, while INIT_ALL_KEY_VALUE_MAP uses 1. The TEST_MODE_* constants are a
 * separate set of bit flags. Each getter returns a neutral default (empty string, 0, 0.0f, -1 or
 * false) until overridden.
 */
package com.elravo.sdk.business.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class RequestParams {
    // common params
    public static final int INIT_UTDID = 1001;
    public static final int INIT_SVER = 1002;
    public static final int INIT_AID = 1003;
    public static final int INIT_CITY = 1004;
    public static final int INIT_PROVINCE = 1005;
    public static final int INIT_COUNTRY = 1006;
    public static final int INIT_IMG_LOADER = 1007;
    public static final int INIT_SLOT_ID = 1008;
    public static final int INIT_MODE = 1009;
    public static final int INIT_START_COUNT = 1010;
    public static final int INIT_LANG_APP = 1011;
    public static final int INIT_EV_AC = 1012;
    public static final int INIT_BID = 1013;
    public static final int INIT_COUNT = 1014;
    public static final int INIT_EMPTY_COUNT = 1015;
    public static final int INIT_ERROR_CODE = 1016;
    public static final int INIT_JSTAG = 1017;
    public static final int INIT_AD_STYLE = 1018;
    public static final int INIT_CHANNEL = 1019;
    public static final int INIT_TESTMODE = 1020;
    public static final int INIT_USER_GROUP = 1021;
    public static final int INIT_CLICK_HANDLER = 1022;
    public static final int INIT_LOW_MACHINE = 1023;
    public static final int INIT_VERSION_NAME = 1024;
    public static final int INIT_NET_CONNECTOR = 1025;
    public static final int INIT_NET_LIB_TYPE = 1026;
    public static final int INIT_PLAYER_CREATOR = 1027;
    public static final int INIT_MOCK_FETCH_CONFIG_URL = 1028;
    public static final int INIT_TEST_DEVICES = 1029;
    public static final int INIT_LONGTITUDE = 1030;
    public static final int INIT_LATITUDE = 1031;
    public static final int INIT_GPS_TIME = 1032;
    public static final int INIT_AMAP_CODE = 1033;
    public static final int INIT_CP = 1034;
    public static final int INIT_OAID = 1035;
    /**
     * Declared last but numbered 1000, just below INIT_UTDID, so the common keys run 1000 through
     * 1035 with no value repeated.
     */
    public static final int INIT_APP_KEY = 1000;



    // 初始化与配置相关参数
    public final static int INIT_IMG_LOADER_STORAGE = 3002;
    public final static int INIT_ADID = 3003;
    public final static int INIT_PROCESS_NAME = 3004; // 当前进程名称
    public final static int INIT_HARDWARE_ACCELERATION = 3005; // 硬件加速
    public final static int SPLASH_IMG_ERROR_CODE = 3006;

    // log相关
    public static final int LOG_MATCH_TIME = 3000;
    public static final int LOG_USEFUL_IMG = 3001;

    /**
     * Set apart from both key ranges by using the value 1.
     */
    public static final int INIT_ALL_KEY_VALUE_MAP = 1;

    public static final String TEST_MODE_REQUEST_PARAMETER = "is_test=";

    /**
     * Each flag is a distinct power of two, so several can be combined in one int and tested with
     * a bitwise AND, for example 1 | 4 = 5 carries both the price and the ad-request encryption
     * flags.
     */
    public static final int TEST_MODE_PRICE_ENCRYPT = 1;
    public static final int TEST_MODE_MEDIATION_ENCRYPT = 2;
    public static final int TEST_MODE_ADREQUEST_ENCRYPT = 4;
    public static final int TEST_MODE_MEDIATION_FROM_COUNTRY = 8;
    public static final int TEST_MODE_ADREQUEST_FROM_COUNTRY = 16;
    public static final int TEST_MODE_PRICEREQUEST_FROM_COUNTRY = 32;
    public static final int TEST_MODE_MOCK_REQUEST = 64;
    public static final int TEST_MODE_USE_TEST_PARAM = 128;

    public String getAppKey() {
        return "";
    }

    public String getUtdid() {
        return "";
    }

    public String getSver() {
        return "";
    }

    public String getAid() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getProvince() {
        return "";
    }

    public String getCountry() {
        return "";
    }

    /**
     * Marked Nullable although this default returns an empty string, so callers must handle
     * overrides that return null.
     */
    @Nullable
    public String getMockFetchConfigUrl() {
        return "";
    }

    /**
     * Coordinates default to 0.0f and GPS time defaults to 0 when a subclass does not supply them.
     */
    public float getLongtitude() {
        return 0.0f;
    }

    public float getLatitude() {
        return 0.0f;
    }

    public int getGPSTime() {
        return 0;
    }

    public String getStartCount() {
        return "";
    }

    public String getMode() {
        return "";
    }

    public String getLang() {
        return "";
    }

    public String getAmapCode() {
        return "";
    }

    public String getCp() {
        return "";
    }

    public String getOaid() {
        return "";
    }

    /**
     * The default of -1 has every bit set in two's complement, so a bitwise AND with any TEST_MODE
     * flag would be non-zero; overrides return their own mask.
     */
    public int getTestMode() {
        return -1;
    }

    public String getChannel() {
        return "";
    }

    public String getBid() {
        return "";
    }

    public String getCount() {
        return "";
    }

    /**
     * Returns -1 until overridden.
     */
    public int getNetLibType() {
        return -1;
    }

    public boolean getRequestByORTB() {
        return false;
    }

    /**
     * Marked NonNull, so overrides must return a string and never null; the default ignores num
     * and returns an empty string.
     */
    public
    @NonNull
    String getTestDevice(int num) {
        return "";
    }
}
