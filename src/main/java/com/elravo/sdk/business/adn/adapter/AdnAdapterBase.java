/*
 * Common base for the adapters that link an AdProduct to the adn handler that loaded it within one
 * AdTask. It turns the handler's show, click, close and media events into listener callbacks plus
 * stats reports, posting video and download events as scheduled tasks. It decides expiry from the
 * product's load time and a per-adn cache duration read from server config. Subclasses supply
 * destroy and the adapter type, and may override readiness and availability.
 */
package com.elravo.sdk.business.adn.adapter;

import android.util.SparseArray;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.ad.AdEventListener;
import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adn.AdnAdSource;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.constant.AdConstants;
import com.elravo.sdk.stats.session.SessionStatsEvents;
import com.elravo.sdk.stats.wa.AdEventTask;
import com.elravo.sdk.stats.wa.DownloadEventTask;
import com.elravo.sdk.stats.wa.StatsEventFactory;
import com.elravo.sdk.stats.wa.VideoEventTask;
import com.elravo.sdk.stats.wa.WaStatsReporter;
import com.elravo.sdk.util.StringUtils;
import com.elravo.sdk.util.TaskScheduler;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdnAdapterBase {
    /**
     * Built as "A-" plus a random UUID, so each adapter instance gets its own id.
     */
    @NonNull
    public String uniqueId;

    @NonNull
    public AdTask adContext;
    @NonNull
    public AdProduct product;
    @Nullable
    public AdEventListener listener;
    /**
     * Taken from the engine once at construction and used by getCacheDuration.
     */
    public ServerConfig config;

    public AdnAdapterBase(@NonNull AdProduct adProduct, @NonNull AdTask adContext) {
        this.product = adProduct;
        this.config = adContext.engine.getConfig();
        this.uniqueId = "A-" + UUID.randomUUID();
        this.adContext = adContext;
    }

    @NonNull
    private String getUniqueId() {
        return uniqueId;
    }

    public final void setListener(@Nullable AdEventListener listener) {
        this.listener = listener;
    }


    @NonNull
    public final AdnConfig getServerConfig() {
        return product.adnConfig;
    }

    /**
     * Expired only when more than getCacheDuration milliseconds have passed since the product's
     * load time; an age exactly equal to the duration still counts as valid.
     */
    public final boolean isExpired() {
        long timeDiff = System.currentTimeMillis() - product.getLoadTime();
        return timeDiff > getCacheDuration();
    }

    /**
     * Always reports ad_show. The adn-level show (ad_show_adn plus the listener) follows here only
     * when the product's interactive flag is true; otherwise it waits for a separate onAdShown
     * call.
     */
    @CallSuper
    public final void onShowStart() {
        StatsEventFactory.reportAdEvent(adContext, "ad_show", this);
        WaStatsReporter.reportHcEvent(adContext, "ad_show", this);
        if (product.dataStore.get(AdProduct.INTERACTIVE_KEY, Boolean.FALSE)) {
            onAdShown();
        }
    }

    @CallSuper
    public final void onAdShown() {
        reportAdShowAdn(this);
        // Reads the field once so the null check and the call use the same listener even if
        // setListener runs in between.
        AdEventListener listener = this.listener;
        if (listener != null) {
            listener.onAdShown();
        }
    }

    /**
     * The listener hears the click before the three click reports are sent.
     */
    public final void onAdClick() {
        AdEventListener listener = this.listener;
        if (listener != null) {
            listener.onAdClicked();
        }
        reportAdClick(this);
    }

    /**
     * Close reaches the listener and only the StatsEventFactory report.
     */
    public final void onAdClose() {
        AdEventListener listener = this.listener;
        if (listener != null) {
            listener.onAdClosed();
        }
        reportAdClose(this);
    }

    /**
     * False when the product has no adn source; otherwise the source decides.
     */
    public boolean isReadyForShow() {
        AdnAdSource adnProduct = product.getAdnProduct();
        return adnProduct != null && adnProduct.isReadyForShow();
    }

    /**
     * Defaults to whether the product is a video; FullScreenAdAdapter overrides this to return
     * true.
     */
    public boolean isAvailable() {
        return product.isVideo();
    }

    @NonNull
    public final AdProduct getProduct() {
        return product;
    }

    public abstract void destroy();

    /**
     * Passes the event to the listener and reports it
     */
    public final void onAdEvent(int type, @Nullable Object ext) {
        AdEventListener listener = this.listener;
        if (listener != null) {
            listener.onAdEvent(type, ext);
        }
        // Only types 1, 4, 8 and 9 get a name here; every other type leaves both strings empty and
        // skips the session step below.
        String actionType = "";
        String innerPhase = "";
        switch (type) {
            case 1:
                actionType = "video_start";
                innerPhase = "phase_video_start";
                break;
            case 4:
                actionType = "video_end";
                innerPhase = "phase_video_end";
                break;
            case 8:
                actionType = "video_pause";
                innerPhase = "phase_video_pause";
                break;
            case 9:
                actionType = "video_resume";
                innerPhase = "phase_video_resume";
                break;
        }

        // For a video type, for example 4, this tracks a video_end session action under
        // phase_video_end with common params, slot info and product fields, then posts an
        // AdEventTask.
        if (StringUtils.isNotEmpty(actionType) && StringUtils.isNotEmpty(innerPhase)) {
            JSONObject appJson = SessionStatsEvents.mapToJson(adContext.engine.getCommonParamsModel().getParams());
            JSONObject slotIdInfo = SessionStatsEvents.buildSlotInfo(adContext, actionType);
            JSONObject externalInfo = new JSONObject();
            // A failing put is swallowed, so keys after it are left out of externalInfo.
            try {
                externalInfo.put("adn_id", product.getAdnId());
                externalInfo.put("search_id", product.getSlotId());
                externalInfo.put("idea_id", product.getAssetId());
                externalInfo.put("adn_node_type", product.getNativeType());
                externalInfo.put("priority", product.getBidType());
                externalInfo.put("ad_type", product.getAdType());
                externalInfo.put("placement_id", product.getAdnPlacementId());
                externalInfo.put("asset_receive_timestamp", product.getLoadTime());
            } catch (JSONException ignored) {
            }
            String actionKey = SessionStatsEvents.buildActionKey(actionType, adContext.requestId);
            adContext.engine.getSessionStats().trackSession(actionKey, adContext.taskId, innerPhase, appJson, slotIdInfo, externalInfo);
            TaskScheduler.post(4, new AdEventTask(this, type, adContext));
        }

        // Video types also post a VideoEventTask and types 5 to 7 a DownloadEventTask; any other
        // type only reaches the listener.
        if (type == 1
                || type == 4
                || type == 8
                || type == 9) {
            TaskScheduler.post(4, new VideoEventTask(type, this, adContext));
        } else if (type == 5
                || type == 6
                || type == 7) {
            TaskScheduler.post(4, new DownloadEventTask(type, this, adContext));
        }
    }


    /**
     * Maps adn ids to the server config key that holds that adn's cache duration in minutes.
     */
    @NonNull
    private static SparseArray<String> CACHE_DURATION_KEYS =
            new SparseArray<String>() {
                {
                    put(10000, "cache_dur_vungle");
                    put(10001, "cache_dur_starapp");
                    put(10002, "cache_dur_ironsource");
                    put(10003, "cache_dur_adcolony");
                    put(10004, "cache_dur_applovin");
                    put(10005, "cache_dur_tapjoy");
                    put(10006, "cache_dur_admob");
                    put(10007, "cache_dur_fb");
                    put(10008, "cache_dur_union");
                    put(10009, "cache_dur_union_high");
                    put(10010, "cache_dur_unity");
                    put(2, "cache_dur_pangolin");
                    put(3, "cache_dur_tencent");
                    put(1, "cache_dur_huichuan");
                    put(4, "cache_dur_hongshun");
                }
            };

    /**
     * A positive expiry time on the product wins outright. Otherwise a listed adn id reads its
     * minutes from config, defaulting to 60, and an unlisted one gets one hour. For example, a
     * config value of 30 gives 30 * 60 * 1000 = 1,800,000 ms.
     */
    public final long getCacheDuration() {
        long expiredTime = product.getExpiredTime();
        if (expiredTime > 0) {
            return expiredTime;
        }
        String key =
                CACHE_DURATION_KEYS.get(product.adnConfig.getAdnId(), "");
        if (StringUtils.isEmpty(key)) {
            return 60 * 60 * 1000L;
        }

        // Read with the product's slot key alongside the adn key; 60 minutes is the default passed
        // in.
        long dur = config.getLongConfigWithDefault(product.getSlotKey(), key, 60);
        return dur * 60 * 1000L;
    }

    @AdConstants.AdapterType
    public abstract int getAdapterType();

    /**
     * A click also records an ad_click session asset-ready event in phase_ad_click before the two
     * stats reports.
     */
    private void reportAdClick(@NonNull AdnAdapterBase adnAdapter) {
        SessionStatsEvents.reportAdAssetReady(this.adContext, "ad_click", "phase_ad_click", adnAdapter);
        StatsEventFactory.reportAdEvent(this.adContext, "ad_click", adnAdapter);
        WaStatsReporter.reportHcEvent(this.adContext, "ad_click", adnAdapter);
    }

    private void reportAdClose(@NonNull AdnAdapterBase adnAdapter) {
        StatsEventFactory.reportAdEvent(this.adContext, "ad_close", adnAdapter);
    }

    /**
     * The adn-level show records an ad_show session event in phase_ad_show but reports ad_show_adn
     * to both stats sinks.
     */
    private void reportAdShowAdn(@NonNull AdnAdapterBase adnAdapter) {
        SessionStatsEvents.reportAdAssetReady(this.adContext, "ad_show", "phase_ad_show", adnAdapter);
        StatsEventFactory.reportAdEvent(this.adContext, "ad_show_adn", adnAdapter);
        WaStatsReporter.reportHcEvent(this.adContext, "ad_show_adn", adnAdapter);
    }

    /**
     * Sends the same two ad_show reports that onShowStart makes.
     */
    private void reportAdShow(@NonNull AdnAdapterBase adnAdapter) {
        StatsEventFactory.reportAdEvent(this.adContext, "ad_show", adnAdapter);
        WaStatsReporter.reportHcEvent(this.adContext, "ad_show", adnAdapter);
    }
}
