/*
 * Central table of string keys and integer codes for statistics events, made only of public
 * compile-time constants with no behaviour; other classes use the strings as keys in parameter
 * maps, as the upload manager does with STF_COUNT and STF_TYPE. Several constants share one string
 * value, so putting two of them into the same map leaves a single entry holding the later value.
 * Each value is copied into the classes that read it, so an edited value reaches them only after
 * they are recompiled.
 */
package com.elravo.sdk.stats;

public final class StatsKeys {
    /**
     * Renaming any constant here is harmless, but editing a string value changes the key every
     * caller writes.
     */
    public static final String AD_DESC = "a_desc";
    public static final String AD_AVG_RATING = "a_avrn";
    public static final String AD_CTA = "a_cta";
    public static final String AD_ICON = "a_icon";
    public static final String AD_COVER = "a_cover";
    public static final String AD_PRICE = "a_price";
    public static final String AD_DURATION = "ad_dur";
    public static final String EXTRA_CODE = "ex_code";


    /**
     * SCENE and SCENE_ALT both hold the string scene, so a map given both keys ends up with one
     * entry.
     */
    public static final String SCENE = "scene";

    public static final String AD_RS = "ad_rs";

    public final static String AD_STC = "ad_stc";

    /**
     * Values here are short forms that differ from the constant names, so callers should reference
     * the constant rather than retype the string.
     */
    public final static String LOG_STATUS = "lg_sta";
    public final static String LOG_SIZE = "lg_size";
    public final static String LOG_URL = "lg_url";
    public final static String LOG_COUNT = "lg_cout";
    public final static String LOG_NAME = "lg_name";
    public static final String LOG_ML = "lg_ml";

    /**
     * GROUP_ID is the only value in this group written in camel case, and lookups must match it
     * exactly, case included.
     */
    public static final String GROUP_ID = "groupId";
    public static final String DSP_ID = "dsp_id";
    public static final String SEARCH_ID = "search_id";
    public static final String DSP_NAME = "dsp_name";
    public static final String DSP_NAME_V = "dsp_name_v";

    public static final String AD_REFRESH = "ad_refrs";
    public static final String REFRESH_NUM = "refresh_num";
    public static final String SY_CO = "sy_co";
    public static final String REFRESH_SOURCE = "rfh_src";
    public static final String REFRESH_PART = "rfh_prt";

    /**
     * Integer codes in this class are plain int constants with no shared type, so nothing stops a
     * value from one group being passed where another group is expected.
     */
    public static final int CODE_NEG_1024 = -1024;

    public static final String PLT="plt";

    public static final String AD_FS_TYPE= "ad_fstype";
    public static final String AD_SUF_TYPE= "ad_sufstype";
    public static final String AD_SSLC= "ad_sslc";

    public static final String FR_S_COST = "frscost";
    public static final String FR_R_COST = "frrcost";
    public static final String KERCI = "kerci";
    public static final String SL_COST = "slcost";
    public static final String RL_COST = "rlcost";

    public static final String WR_NUM = "wrnum";
    public static final String COP_SIZE = "cop_sz";
    public static final String IS_VIDEO = "is_video";

    public static final int CODE_300 = 300;
    public static final int CODE_301 = 301;
    public static final int CODE_302 = 302;

    /**
     * TYPE_1 to TYPE_9 equal 1 to 9 and overlap ERR_1, ERR_2 and ERR2_1 to ERR2_4, so an int alone
     * cannot show which group it came from.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;

    public static final String LT = "lt";
    public static final String ST_TYPE = "st_ty";
    public static final String US_AC = "us_ac";
    public static final String RFH_RT = "rfh_rt";

    public static final String IFW_SCENE = "ifw_sce";
    public static final String PCS_SCENE = "pcs_sce";
    public static final String IFW_AFS = "ifw_afs";
    public static final String DSP_TYPE = "dsp_type";
    public static final String MDA_TYPE = "mda_ty";

    public static final String PRICE = "price";

    public static final String BI_FB_ES = "bi_fb_es";

    public static final String BI_FB_SC = "bi_fb_sc";
    public static final String BI_FB_RID = "bi_fb_rid";
    public static final String BI_FB_AID = "bi_fb_aid";

    /**
     * These values are generic words that other code may also write into the same map; REASON_ALT
     * below holds the same string as REASON.
     */
    public static final String TYPE = "type";
    public static final String POS = "pos";
    public static final String REASON = "reason";
    public static final String SIZE = "size";
    public static final String R_SIZE = "rsize";

    public static final String NET_TYPE = "net_t";
    public static final String AD_FROM = "ad_from";
    public static final String AD_TYPE = "ad_type";
    public static final String ADAPTER_TYPE = "adapter_type";
    public static final String CC_TYPE = "cc_type";

    public static final String HAS_AST = "has_ast";

    public static final String PRO_TYPE = "pro_ty";
    public static final String COST = "cost";

    public static final int CODE_NEG_2048 = -2048;

    public static final String SVER = "sver";
    public static final String ISUNAME = "isuname";
    public static final String APP_LANGUAGE = "app_language";

    public static final String CP = "cp";

    public static final String BID = "bid";
    public static final String CHANNEL = "channel";
    public static final String AD_SLOT = "ad_slot";
    public static final String ID = "id";
    /**
     * ULINK_ID and DETAIL_ULINK_ID hold the same string, so either constant reads and writes the
     * same map entry.
     */
    public static final String ULINK_ID = "ulinkId";
    public static final String URL = "url";
    public static final String LOG_TYPE = "logtype";

    public static final String IMG = "img";
    public static final String CLICK = "click";
    public static final String SHOW = "show";
    public static final String ITEMS = "items";
    public static final String ITEMS0 = "items0";
    public static final String TIME = "time";

    public static final String COVER_URL = "cover_url";
    public static final String AD_STYLE = "ad_style";
    public static final String IMG_RETRY = "img_retry";
    public static final String RPC = "rpc";
    public static final String IS_JSTAG = "is_jstag";
    /**
     * Same value as REASON; either constant addresses one map entry.
     */
    public static final String REASON_ALT = "reason";
    public static final String IMG_ERR_CODE = "img_errcode";
    public static final String IS_SKIP = "is_skip";

    public static final String COUNTS = "counts";

    public static final String TM = "tm";
    public static final String MS = "ms";

    public static final String MODEL = "model";
    public static final String BRAND = "brand";

    public static final String PLR = "plr";
    /**
     * OS_LANGUAGE and M_OS_LANGUAGE hold the same string, as do APP_LANGUAGE and APP_LANG_CODE.
     */
    public static final String OS_LANGUAGE = "m_os_language";

    public static final String TIME_ZONE = "time_zone";
    public static final String ANDROID_ID = "androidId";
    public static final String ISP = "isp";
    /**
     * A SimpleDateFormat pattern rather than a map key: four-digit year, month, day, 24-hour time
     * to the second, then a numeric zone offset such as +0800; a formatter built from it without a
     * locale uses the default locale.
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss Z";
    public static final String SYS_VERSION = "sys_ve";
    public static final String SYS_SDK = "sys_sdk";
    public static final String NT = "nt";
    public static final String NLBT = "nlbt";
    public static final String CN = "cn";
    public static final String PN = "pn";
    public static final String VE = "ve";
    public static final String VC = "vc";
    public static final String SDK_VE = "sdk_ve";
    public static final String SDK_VC = "sdk_vc";
    public static final String UTDID = "utdid";
    public static final String UGP = "ugp";

    public static final String COUNTRY="country";
    public static final String CITY="city";
    public static final String PROVINCE="province";

    public static final String ADID="adid";

    public static final int CODE_1024 = 1024;

    /**
     * ERR2_3 and ERR2_4 extend the ERR2_ series declared further down; declaration order has no
     * effect on constant values.
     */
    public static final int ERR2_3 = 3;

    public static final int ERR2_4 = 4;

    /**
     * RESULT, RESULT_STATUS and RESULT_TEXT all hold result, so any of them reads or overwrites
     * the same map entry.
     */
    public static final String RESULT = "result";

    public static final String DURATION = "dura";
    public static final String REPLAY = "replay";
    public static final String MUTE = "mute";
    public static final String RNOT = "rnot";

    public static final String EV_CT="ev_ct";
    public static final String EV_AC="ev_ac";

    public final static String FLASH_AD = "flashad";
    public final static String GET_SYNC = "get_sync";
    public final static String PRELOAD = "preload";

    public final static String SPLASH_AD = "splash_ad";

    public final static String TFLOW = "tflow";

    public final static String AD_SEND = "ad_send";
    public final static String AD_RECEIVE = "ad_receive";

    public final static String AD_RECEIVE_ITEM = "ad_receive_item";

    public final static String AD_RECEIVE_F = "ad_receive_f";
    public final static String IMG_LOAD = "img_load";
    public final static String AD_SHOW_T = "ad_show_t";
    /**
     * PERFORM_IMPRESS and PERFORM_CLICK are camel case, unlike the lower-case values around them,
     * so lookups must keep that case exactly.
     */
    public final static String PERFORM_IMPRESS = "performImpress";
    public final static String PERFORM_CLICK = "performClick";

    public final static String GET_AD = "get_ad";
    public final static String AD_LOADED = "ad_loaded";
    public final static String AD_LOADED_F = "ad_loaded_f";
    public final static String AD_EXPIRE = "ad_expire";

    public final static String SHOW_TIME="show_time";
    public final static String A_SHOW_TIME="a_show_time";
    public final static String A_SKIP_TIME="a_skip_time";

    public final static String E_CODE="e_code";
    public final static String E_SUB_CODE="e_sub_code";
    public final static String T_COUNT="t_count";

    public final static String TAKE = "take";
    public final static String FR = "fr";
    public final static String PUB = "pub";
    public final static String SRC="src";
    public final static String SRC_ID="src_id";
    public final static String SSID="ssid";
    public final static String SSTT="sstt";
    public final static String SSST="ssst";
    public final static String SSET="sset";
    public final static String SSRT="ssrt";
    public final static String PRI_ID="pri_id";
    public final static String SEC_ID="sec_id";

    /**
     * ERR_ and ERR2_ constants pair up with equal values from -1 to 2, so code comparing ints
     * cannot tell the two sets apart; ERR2_3 and ERR2_4 have no ERR_ partner.
     */
    public static final int ERR_NEG_1 = -1;
    public static final int ERR_0 = 0;
    public static final int ERR_1 = 1;
    public static final int ERR_2 = 2;
    public static final int ERR2_NEG_1 = -1;
    public static final int ERR2_0 = 0;
    public static final int ERR2_1 = 1;
    public static final int ERR2_2 = 2;

    public static final int CODE_2048 = 2048;

    public static final String DETAIL_ULINK_ID = "ulinkId";
    public static final String FORCE_U = "force_u";
    public static final String BACK_URL = "back_url";

    /**
     * Every BID_WIN_ value repeats its constant name in lower case, so the name shows the exact
     * key.
     */
    public static final String FETCH_ALL = "fetch_all";
    public static final String FETCH_STEP = "fetch_step";
    public static final String LOAD_TYPE = "load_type";
    public static final String PRICE_INDEX = "price_index";
    public static final String BID_WIN_AD_TYPE = "bid_win_ad_type";
    public static final String BID_WIN_NODE_PID = "bid_win_node_pid";
    public static final String BID_WIN_ADN_ID = "bid_win_adn_id";
    public static final String BID_WIN_BID_TYPE = "bid_win_bid_type";
    public static final String BID_WIN_ADN_NAME = "bid_win_adn_name";
    public static final String BID_WIN_PRIORITY = "bid_win_priority";
    public static final String BID_WIN_STICKY_TOP = "bid_win_sticky_top";

    /**
     * StatsUploadManager writes STF_COUNT and STF_TYPE when it deletes stored files, with the
     * count as a decimal string and the uploader's type; these three values begin with an
     * underscore.
     */
    public static final String STF_COUNT = "_stf_count";
    public static final String STF_TYPE = "_stf_type";
    public static final String RET_CODE = "_ret_code";
    public static final String AD_ID = "ad_id";
    public static final String APP_NAME = "app_name";
    public final static String VIDEO_START_TYPE = "video_start_type";
    public static final String CREATIVE_TYPE = "creative_type";
    public static final String AD_CONTENT = "ad_content";

    public static final String PRIORITY = "priority";
    public static final String RESULT_STATUS = "result";

    public final static String TF_CALC ="tf_calc";
    public final static String TF_DWN ="tf_dwn";
    public final static String TF_CFG_REQ ="tf_cfg_req";
    public final static String TF_CFG_SEND ="tf_cfg_send";
    public static final String M_OS_LANGUAGE = "m_os_language";
    public static final String PF = "pf";

    /**
     * Same string as SCENE; either constant addresses one map entry.
     */
    public static final String SCENE_ALT = "scene";

    public static final String HOUR = "hour";

    public static final String IS_WAIT = "is_wait";
    public static final String JSTAG = "jstag";

    public static final String TITLE = "title";

    public static final String DESCRIPTION = "description";
    public static final String LANDINGPAGE_URL = "landingpage_url";
    public static final String START_TIME="start_time";
    public static final String END_TIME="end_time";

    public static final String IMG_S="img_s";
    public static final String IMG_NAME="img_name";
    public static final String APP_LANG_CODE="app_language";

    public static final String PID = "pid";
    public static final String RESULT_TEXT="result";
    public static final String REFRESH="refresh";

    public static final String EX_INFO = "ex_info";

    public static final String M_NAME = "m_name";

    public static final String IS_DEFAULT="is_dedault";
    public static final String CLOSE = "close";

    public static final int CODE_4096 = 4096;
    public static final int CODE_8192 = 8192;

    /**
     * These seven values are capitalised camel case, unlike the lower-case keys elsewhere, so
     * comparisons against them must keep that case.
     */
    public static final String PV_BUSINESS_UNION = "PVBusinessUnion";
    public static final String EV_CORE_PRODUCT_MEDIATION = "EVCoreProductMediation";
    public static final String EV_CORE_BUSINESS_MEDIATION = "EVCoreBusinessMediation";
    public static final String EV_CORE_NEE_BEE = "EVCoreNeeBee";
    public static final String EV_CORE_WA_CHECK = "EVCoreWaCheck";
    public static final String EV_BID_CHAIN = "EVBidChain";
    public static final String EV_GP_CVR = "EVGpCvr";
    public static final String R_MODE = "r_mode";
    public static final String STATE = "state";
    public static final String MORE = "more";
    public static final String EX_B = "ex_b";
    public static final String BK = "bk";
    /**
     * Repeats the value of PID.
     */
    public static final String PID_KEY = "pid";
    public static final String ASID = "asid";
    public static final String FB_ID = "fb_id";
    public static final String CPT = "cpt";

    public static final String SUB = "sub";
    public static final String COUNT = "count";
    public static final String EVENT_ID = "event_id";
    public static final String A_TITLE = "a_title";

}
