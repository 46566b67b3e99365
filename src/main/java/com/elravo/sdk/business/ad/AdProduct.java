/*
 * Describes one loaded ad as a bag of values stored in an AdDataStore under the int key constants
 * below, alongside the AdnConfig it was loaded with. Writers fill it through setValue, and each
 * getter reads its key back with a fixed fallback, so an absent key yields a default such as "",
 * -1, null or false instead of an error. Several keys hold int codes compared against 1 or 2
 * rather than booleans, and two getters check the stored type before unboxing. SdkAssets wraps an
 * instance and exposes a subset of these values.
 */
package com.elravo.sdk.business.ad;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.adn.AdnAdSource;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.constant.AdConstants;
import com.elravo.sdk.util.AdDataStore;
import com.elravo.sdk.util.StringUtils;

import java.util.List;

import org.json.JSONObject;

public final class AdProduct {

    public static final int DEFAULT_TITLE_VALUE_TYPE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_NONE = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;

    /**
     * Every key constant from here on is passed to dataStore by a getter or by SdkAssets, so each
     * id must stay unique. Giving two constants the same id would make their getters read and
     * overwrite one shared slot.
     */
    public static final int TYPE_EIGHT = 8;
    public static final int TYPE_NINE = 9;
    public static final int TITLE_KEY = 100;
    public static final int DESCRIPTION_KEY = 101;
    public static final int CALL_TO_ACTION_KEY = 102;
    public static final int RATING_KEY = 104;
    public static final int PRICE_KEY = 105;
    public static final int STYLE_KEY = 106;
    public static final int SUB_TITLE_KEY = 107;
    public static final int CURRENCY_KEY = 108;
    public static final int BRAND_NAME_KEY = 109;
    public static final int ASSET_ID_KEY = 110;
    public static final int APP_VERSION_KEY = 111;
    public static final int SLOT_ID_KEY = 112;
    public static final int NATIVE_TYPE_KEY = 113;
    public static final int BID_TYPE_KEY = 114;
    public static final int ADN_PLACEMENT_ID_KEY = 115;
    public static final int ADN_SLOT_KEY_KEY = 116;
    public static final int ADN_ID_KEY = 117;
    public static final int AD_TYPE_KEY = 118;
    public static final int EXPIRED_TIME_KEY = 119;
    /**
     * [SdkAssets.Image]
     */
    public static final int ICON_KEY = 201;
    /**
     * [List<SdkAssets.Image>]
     */
    public static final int COVERS_KEY = 301;
    /**
     * Holds an int code, not a boolean. isAppAd tests for 1 and isMiniProgram tests for 2, and an
     * absent key reads as -1, which makes both false.
     */
    public static final int APP_AD_KEY = 401;
    /**
     * [SdkAssets.Image]
     */
    public static final int AD_CHOICES_ICON_KEY = 501;
    public static final int AD_CHOICES_URL_KEY = 502;
    public static final int AD_LABEL_KEY = 503;
    public static final int JS_TAG_VALUE_KEY = 504;
    public static final int DEEP_LINK_KEY = 505;
    public static final int DEEP_LINK_VALUE_KEY = 506;
    /**
     * [INT] corner of the ad-choices badge
     */
    public static final int AD_CHOICES_POSITION_KEY = 507;
    /**
     * [INT]
     */
    public static final int LINES_LIMIT_KEY = 508;
    public static final int OPEN_TYPE_KEY = 509;
    public static final int CLICK_TYPE_KEY = 510;
    public static final int REPORT_KEY = 511;
    public static final int LOGO_URL_KEY = 512;
    public static final int VIDEO_URL_KEY = 513;
    public static final int DURATION_KEY = 516;
    public static final int CLICKABLE_KEY = 517;
    public static final int AUTO_PLAY_KEY = 518;
    public static final int PACKAGE_NAME_KEY = 519;
    public static final int BID_EXTRA_KEY = 520;
    public static final int SORT_ORDER_KEY = 521;

    /**
     * 广告着陆页链接。
     **/
    public static final int LANDING_URL_KEY = 522;
    /**
     * 广告曝光链接。
     **/
    public static final int IMPRESSION_URLS_KEY = 523;
    /**
     * 广告点击链接。
     **/
    public static final int CLICK_URL_KEY = 524;
    public static final int CLOSE_URLS_KEY = 525;

    /**
     * 是否视频
     */
    public static final int VIDEO_KEY = 526;

    /**
     * 广告的来源
     */
    public static final int SOURCE_KEY = 527;

    public static final int SLOT_KEY_KEY = 528;
    /**
     * 视频素材播放时长
     */
    public static final int PLAY_TIME_KEY = 529;
    /**
     * Read by isShowable with a default of true, so a product counts as showable until a value is
     * stored under this key.
     */
    public static final int SHOWABLE_KEY = 1002;
    /**
     * 视频素材宽
     */
    public static final int VIDEO_WIDTH_KEY = 1003;
    /**
     * 视频素材高
     */
    public static final int VIDEO_HEIGHT_KEY = 1004;
    /**
     * 广告加载成功的时间
     */
    public static final int LOAD_TIME_KEY = 1005;
    /**
     * 是否为预加载的广告
     */
    public static final int PRELOADED_KEY = 1006;
    public static final int ADN_TYPE_KEY = 1007;

    /**
     * 广告是否支持互动
     */
    public static final int INTERACTIVE_KEY = 1008;

    public static final int ADN_PRODUCT_KEY = 1009;
    public static final int CREATE_TYPE_KEY = 1010;

    /**
     * 广告产品扩展的json数据
     */
    public static final int EXTRA_JSON_KEY = 1011;

    /**
     * 广告logo
     **/
    public static final int AD_LOGO_KEY = 1012;

    /**
     * 是否是全屏广告
     **/
    public static final int FULL_SCREEN_KEY = 1013;

    /**
     * 是否支持进行 Native 转化
     */
    public static final int NATIVE_READY_KEY = 1014;

    /**
     * Native 的渲染类型
     */
    public static final int NATIVE_RENDER_TYPE_KEY = 1015;

    /**
     * 广告底价
     */
    public static final int BID_FLOOR_KEY = 1016;

    /**
     * 播放模式
     */
    public static final int PLAY_MODE_KEY = 1017;

    /**
     * Holds an int flag, and only a stored 1 makes isReplacePolicy true. SdkAssets.isReplacePolicy
     * reads the same key with the same rule.
     */
    public static final int REPLACE_POLICY_KEY = 1018;

    /**
     * Set once in the constructor and marked non-null there. It is kept beside the data store
     * rather than inside it.
     */
    public final AdnConfig adnConfig;
    /**
     * Each product gets its own store, so products never share values. setValue is the only writer
     * in this class, and every getter reads from here.
     */
    public final AdDataStore dataStore = new AdDataStore();

    public AdProduct(@NonNull AdnConfig adnConfig) {
        this.adnConfig = adnConfig;
    }

    private String getJsTagValue() {
        return dataStore.get(JS_TAG_VALUE_KEY, "");
    }

    // if this ad is a js tag ad. true or false
    private boolean isJsTag() {
        // The JS tag flag is stored as a string, and only exactly "1" counts as true. "true", " 1"
        // and an absent key (read as "") all give false.
        return "1".equals(getJsTagValue());
    }

    private String getAdLabel() {
        return dataStore.get(AD_LABEL_KEY, "");
    }

    private String getDeepLink() {
        return dataStore.get(DEEP_LINK_KEY, "");
    }

    // if this ad has a deep link value. true or false
    private boolean hasDeepLinkValue() {
        // An absent key reads as "" and gives false. Any non-empty stored string gives true.
        return StringUtils.isNotEmpty(dataStore.get(AdProduct.DEEP_LINK_VALUE_KEY, ""));
    }

    private int getOpenType() {
        // The open type is stored as a string and parsed here. An absent key falls back to "0",
        // which parses to 0; for example, a stored "2" returns 2.
        return Integer.valueOf(dataStore.get(OPEN_TYPE_KEY, "0"));
    }

    private String getDeepLinkValue() {
        return dataStore.get(DEEP_LINK_VALUE_KEY, "");
    }

    private String getSubTitle() {
        return dataStore.get(SUB_TITLE_KEY, "");
    }

    private String getBrandName() {
        return dataStore.get(BRAND_NAME_KEY, "");
    }

    public final String getAppVersion() {
        return dataStore.get(APP_VERSION_KEY, "");
    }

    @Deprecated
    private String getStyleString() {
        // Turns the int style into text, so style 3 gives "3" and an unset style gives "0".
        return String.valueOf(getStyle());
    }

    private int getLinesLimit() {
        // Falls back to 4 lines when no limit has been stored.
        return dataStore.get(LINES_LIMIT_KEY, 4);
    }

    private Double getRating() {
        // Returns a boxed Double, defaulting to 0.0 when no rating has been stored.
        return dataStore.get(AdProduct.RATING_KEY, 0D);
    }

    private SdkAssets.Image getAdChoicesIconImage() {
        return dataStore.get(AD_CHOICES_ICON_KEY, null);
    }

    private String getAdChoicesUrl() {
        return dataStore.get(AdProduct.AD_CHOICES_URL_KEY, "");
    }

    private boolean isAutoPlay() {
        return dataStore.get(AdProduct.AUTO_PLAY_KEY, false);
    }

    private long getDurationMillis() {
        // Returns -1 when no duration has been stored, so a caller can tell "unknown" apart from a
        // real duration of 0.
        return dataStore.get(AdProduct.DURATION_KEY, -1L);
    }

    private String getBidExtra() {
        return dataStore.get(BID_EXTRA_KEY, "");
    }

    private boolean isClickable() {
        // Defaults to false, the opposite of isShowable, so a product is not clickable unless a
        // value says it is.
        return dataStore.get(CLICKABLE_KEY, Boolean.FALSE);
    }

    private boolean isShowable() {
        return dataStore.get(SHOWABLE_KEY, true);
    }

    private int getSortOrder() {
        // Reads with an int default of 0, so an unset sort order sorts as 0.
        return (int) dataStore.get(SORT_ORDER_KEY, 0);
    }

    /**
     * 广告着陆页链接。
     */
    private String getLandingUrl() {
        return dataStore.get(AdProduct.LANDING_URL_KEY, "");
    }

    /**
     * 广告曝光链接。
     */
    private List<String> getImpressionUrls() {
        // Returns null, not an empty list, when no URLs have been stored, so callers have to
        // null-check. getCloseUrls follows the same rule.
        return dataStore.get(AdProduct.IMPRESSION_URLS_KEY, null);
    }

    /**
     * 广告点击链接。
     */
    private String getClickUrl() {
        return dataStore.get(AdProduct.CLICK_URL_KEY, "");
    }

    private List<String> getCloseUrls() {
        return dataStore.get(CLOSE_URLS_KEY, null);
    }

    private String getPackageName() {
        return dataStore.get(AdProduct.PACKAGE_NAME_KEY, "");
    }

    private String getVideoUrl() {
        return dataStore.get(AdProduct.VIDEO_URL_KEY, "");
    }

    private String getLogoUrl() {
        return dataStore.get(AdProduct.LOGO_URL_KEY, "");
    }

    private boolean isAppAd() {
        return dataStore.get(AdProduct.APP_AD_KEY, -1) == 1;
    }

    private boolean isMiniProgram() {
        // Shares APP_AD_KEY with isAppAd and tests the same int for 2, so at most one of the two
        // can be true for a product.
        return dataStore.get(AdProduct.APP_AD_KEY, -1) == 2;
    }

    private boolean isInteractive() {
        return dataStore.get(AdProduct.INTERACTIVE_KEY, Boolean.FALSE);
    }

    /**
     * Get ad logo
     */
    @Nullable
    private Bitmap getAdLogo() {
        return dataStore.get(AdProduct.AD_LOGO_KEY, null);
    }

    private boolean isFullScreen() {
        // Uses an int flag: only a stored 1 means full screen, and the default -1 reads as false.
        return dataStore.get(AdProduct.FULL_SCREEN_KEY,-1) == 1;
    }

    @Nullable
    private SdkAssets.Image getCover() {
        // Reads through getCovers, so it uses the same COVERS_KEY list. A missing list returns
        // null.
        List<SdkAssets.Image> images = getCovers();
        if (images == null) {
            return null;
        }
        return images.get(0);
    }

    private int getVideoWidth() {
        return dataStore.get(AdProduct.VIDEO_WIDTH_KEY, -1);
    }

    private int getVideoHeight() {
        return dataStore.get(AdProduct.VIDEO_HEIGHT_KEY, -1);
    }

    private String getCoversString() {
        // Appends each cover's string form followed by ";". Two images give "a;b;" with a trailing
        // separator, and no stored list gives "".
        StringBuilder covers = new StringBuilder();
        List<SdkAssets.Image> images = dataStore.get(COVERS_KEY, null);
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                covers.append(images.get(i) + ";");
            }
        }
        return covers.toString();
    }

    /**
     * @return 广告产品是否可替换
     */
    private boolean isReplacePolicy() {
        // The default -1 makes an unset policy read as not replaceable.
        return dataStore.get(AdProduct.REPLACE_POLICY_KEY, -1) == 1;
    }

    /**
     * @return 广告底价
     */
    private int getBidFloor() {
        // Returns -1 when no floor has been stored. getPlayMode uses the same default.
        return dataStore.get(AdProduct.BID_FLOOR_KEY, -1);
    }

    private int getPlayMode() {
        return dataStore.get(AdProduct.PLAY_MODE_KEY, -1);
    }

    private <T> T getValue(int key, T defaultValue) {
        //noinspection unchecked
        return dataStore.get(key, defaultValue);
    }

    public final int getAdnId() {
        return dataStore.get(ADN_ID_KEY, -1);
    }

    public final int getAdType() {
        return dataStore.get(AD_TYPE_KEY, -1);
    }

    public final long getExpiredTime() {
        return dataStore.get(EXPIRED_TIME_KEY, -1L);
    }

    /**
     * Stores any object under the key. Each getter expects the type it reads back, for example an
     * Integer for VIDEO_WIDTH_KEY or a List of images for COVERS_KEY.
     */
    public final void setValue(int key, Object value) {
        dataStore.set(key, value);
    }

    public final String getSlotId() {
        return dataStore.get(SLOT_ID_KEY, "");
    }

    public final int getStyle() {
        return dataStore.get(STYLE_KEY, 0);
    }

    public final String getSlotKey() {
        return dataStore.get(SLOT_KEY_KEY, "");
    }

    public final String getTitle() {
        return dataStore.get(TITLE_KEY, "");
    }

    public final String getDescription() {
        return dataStore.get(DESCRIPTION_KEY, "");
    }

    public final String getCallToAction() {
        return dataStore.get(CALL_TO_ACTION_KEY, "");
    }

    public final double getPrice() {
        return dataStore.get(PRICE_KEY, -1.0);
    }

    public final String getAssetId() {
        return dataStore.get(ASSET_ID_KEY, "");
    }

    @Nullable
    public final SdkAssets.Image getIcon() {
        return dataStore.get(ICON_KEY, null);
    }

    public final List<SdkAssets.Image> getCovers() {
        return dataStore.get(COVERS_KEY, null);
    }

    public final String getCurrency() {
        // Falls back to "RMB" when no currency has been stored.
        return dataStore.get(CURRENCY_KEY, "RMB");
    }

    public final long getLoadTime() {
        return dataStore.get(LOAD_TIME_KEY, -1L);
    }

    /**
     * @return 是否是预加载的广告
     */
    public final boolean isPreloaded() {
        // An unset flag reads as false, so only products explicitly marked as preloaded report
        // true.
        return dataStore.get(PRELOADED_KEY, false);
    }

    public final boolean isVideo() {
        return dataStore.get(VIDEO_KEY, false);
    }

    public final String getSource() {
        return dataStore.get(SOURCE_KEY, "");
    }

    public final boolean isNativeReady() {
        // Uses an int flag, not a boolean: only a stored 1 means ready.
        return dataStore.get(NATIVE_READY_KEY, -1) == 1;
    }

    public final int getNativeRenderType() {
        return dataStore.get(NATIVE_RENDER_TYPE_KEY, -1);
    }

    public final int getPlayTime() {
        // Falls back to 2 when no play time has been stored.
        return dataStore.get(PLAY_TIME_KEY, 2);
    }

    private AdnConfig getAdnConfig() {
        return adnConfig;
    }

    @Override
    public String toString() {
        // Includes only the JS tag value, deep link, title and description, so two products can
        // print the same text while differing in other keys.
        return "AdnProduct:"
                + "getIsJsTagValue:" + getJsTagValue()
                + " getDeepLink:" + dataStore.get(DEEP_LINK_KEY, "")
                + " getTitle:" + getTitle()
                + " getDescription:" + getDescription();
    }

    public final int getNativeType() {
        final Object value = dataStore.get(NATIVE_TYPE_KEY, null);
        // Checks the type before unboxing. A missing value, or one stored as another type such as
        // the String "2", returns -1 instead of failing the cast.
        return value instanceof Integer ? (int) value : -1;
    }

    @AdConstants.BidTypeDef
    public final int getAdnType() {
        Object adnTypeValue = dataStore.get(ADN_TYPE_KEY, null);
        // Uses the same guarded read as getNativeType. The annotation limits callers to the
        // BidTypeDef values, with -1 returned when the key is unset or not an Integer.
        return adnTypeValue instanceof Integer ? (int) adnTypeValue : -1;
    }

    public final int getBidType() {
        return dataStore.get(BID_TYPE_KEY, -1);
    }

    /**
     * 0 top-left, 2 bottom-right, 3 bottom-left; -1 when unset, shown top-right.
     */
    public final int getAdChoicesPosition() {
        return dataStore.get(AD_CHOICES_POSITION_KEY, -1);
    }

    public final String getAdnPlacementId() {
        return dataStore.get(ADN_PLACEMENT_ID_KEY, "");
    }

    public final String getAdnSlotKey() {
        return dataStore.get(ADN_SLOT_KEY_KEY, "");
    }

    public final int getCreateType() {
        return dataStore.get(CREATE_TYPE_KEY, -1);
    }

    @Nullable
    public final JSONObject getExtraJson() {
        // Returns null when no extra JSON has been stored.
        return dataStore.get(EXTRA_JSON_KEY, null);
    }

    public final AdnAdSource getAdnProduct() {
        // Returns null when no AdnAdSource has been stored under this key.
        return dataStore.get(ADN_PRODUCT_KEY, null);
    }
}
