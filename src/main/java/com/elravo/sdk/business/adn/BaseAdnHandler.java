/*
 * Drives one ad source through a price phase and then a load phase, and reports each step to the
 * stats layer. fetchPrice picks a price path by bid type, marks pc_st and arms a price timeout.
 * onPriceReceive, onPriceError or that timeout then hands the handler to the stored BiddingHandler
 * once, on scheduler queue 1. loadAd only stores a BidListener; reportAdRequest arms the load
 * timeout and marks ad_st, and dispatchAdReceive, onAdError or onTimeout set status and notify
 * that listener once. Show and click intervals live in static fields shared by every handler.
 */
package com.elravo.sdk.business.adn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.bidding.BiddingHandler;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.business.fetchad.BidListener;
import com.elravo.sdk.constant.AdConstants;
import com.elravo.sdk.dao.AsyncActionWriter;
import com.elravo.sdk.db.UserActionRecord;
import com.elravo.sdk.stats.StatsTimer;
import com.elravo.sdk.stats.session.SessionStatsEvents;
import com.elravo.sdk.stats.wa.BidNotifyTask;
import com.elravo.sdk.stats.wa.CostTimingTask;
import com.elravo.sdk.stats.wa.HcTimingTask;
import com.elravo.sdk.stats.wa.StatsEventFactory;
import com.elravo.sdk.stats.wa.WaStatsReporter;
import com.elravo.sdk.util.StringUtils;
import com.elravo.sdk.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每一个广告源的广告对应的 Handler, 负责请求,创建 Adapter ,广告加载回调等业务逻辑
 * 每个广告源下可能有多个广告,但是一个时刻只有一个广告做为当前有效广告参与竞价
 */
public abstract class BaseAdnHandler implements AdnAdSource {

    //用户最后一次点击
    private static long lastClickTimestamp;
    //用户最后一次展示
    private static long lastShowTimestamp;
    //用户2次点击间隔
    private static long adClickTimeInterval;
    //用户2次展示间隔
    private static long adShowTimeInterval;


    /**
     * Milliseconds between the last two shows across all handlers; only sendShowCallBack writes
     * it.
     */
    public static long getAdShowTimeInterval() {
        return adShowTimeInterval;
    }

    /**
     * Milliseconds between the last two clicks across all handlers; only sendClickCallBack writes
     * it.
     */
    public static long getAdClickTimeInterval() {
        return adClickTimeInterval;
    }

    /**
     * Run by the price timeout. It marks the handler destroyed so a later onPriceReceive is
     * dropped, still hands the handler to the price callback with whatever priceInfo it holds, and
     * reports a TIMEOUT result.
     */
    public static void abortAdn(BaseAdnHandler handler) {
        handler.destroyed = true;
        handler.clearPriceCallBack();
        handler.reportAdResult(AdConstants.RESULT.TIMEOUT);
    }

    @NonNull
    public AdnConfig adnInfo;

    @NonNull
    public String placementId;

    @NonNull
    public AdTask engine;

    /**
     * Null until onPriceReceive stores a price; getPrice, notifyBid and the result report read it.
     */
    public PriceInfo priceInfo;
    /**
     * Last load error, tagged with the source name; getError returns it for failure callbacks.
     */
    public AdError error;

    /**
     * 已获取的所有广告
     */
    public List<AdnAdapterBase> adapters = new ArrayList<AdnAdapterBase>();

    /**
     * 当前有效广告,参与竞价,用于出价和展示给用户
     */
    @Nullable
    public AdnAdapterBase adapter;

    /**
     * Called at most once by clearPriceCallBack and then set to null.
     */
    @Nullable
    public BiddingHandler priceCallBack;

    /**
     * Set to null after the first success or failure notification, so later events reach no
     * listener.
     */
    @Nullable
    public BidListener adCallBack;

    @NonNull
    public StatsTimer linkInfo;

    /**
     * Set when a price request starts; reportAdResult reports the time elapsed since then.
     */
    private long requestStartTime;

    /**
     * 当前广告源加载和展示状态
     */
    @AdConstants.STATUS
    public int status = AdConstants.STATUS.UNSET;


    /**
     * 请求 Id ,用于上报
     */
    @NonNull
    public String requestId = "";

    /**
     * session Id,用于上报
     */
    @NonNull
    public String sessionId = "";

    @NonNull
    public ServerConfig config;
    @NonNull
    public Context context;
    @NonNull
    public Application application;

    /**
     * Once true, onPriceReceive ignores any price; no code here resets it.
     */
    private volatile boolean destroyed;

    /**
     * Each handler gets fresh random requestId and sessionId values, so its reports share them and
     * differ from those of other handlers. placementId is taken from the task's requestId.
     */
    public BaseAdnHandler(@NonNull AdnConfig config, @NonNull AdTask parent) {
        engine = parent;
        adnInfo = config;
        placementId = engine.requestId;
        this.config = engine.engine.getConfig();
        this.context = AdEngineBase.getApplicationContext();
        this.application = AdEngineBase.getApplication();
        getAdContext().getConfig();
        linkInfo = new StatsTimer();
        requestId = UUID.randomUUID().toString();
        sessionId = UUID.randomUUID().toString();

    }

    public abstract void checkoutAdnSdkBuildIn();

    /**
     * Keeps the error returned by appendMessage, tagged with this source's name, for getError.
     */
    private void appendError(AdError error) {
        this.error = error.appendMessage(" ,adn:" + adnInfo.getAdnNameById());
    }

    /**
     * Reports the price-phase result with the current adapter's slot id (empty when there is none)
     * and the time since startPriceRequest. Bid type 1 also sends a one-element JSON array;
     * otherwise a third-bid-type source sends a detail report.
     */
    private void reportAdResult(@AdConstants.RESULT int result) {
        String virtualSlotId = adapter != null ? adapter.getProduct().getSlotId() : "";
        StatsEventFactory.reportBidPrice(engine, sessionId, result, virtualSlotId, adnInfo, getPrice(), System.currentTimeMillis() - requestStartTime);

        if (isBiddingType()) {
            JSONArray priceJson = new JSONArray();
            JSONObject adJson = new JSONObject();
            try {
                adJson.put("adn_id", adnInfo.getAdnId());
                // Price fields are added only when a price arrived, so a timeout or error reports
                // the adn id alone. A JSONException leaves the object partly filled, and it is
                // still sent.
                if (priceInfo != null) {
                    adJson.put("price", priceInfo.price);
                    adJson.put("currency", priceInfo.getCurrency());
                    adJson.put("biddername", priceInfo.adnName);
                }
                priceJson.put(adJson);
            } catch (JSONException ignored) {
            }
            SessionStatsEvents.reportPriceReceivedSame(engine, sessionId, result, adnInfo.fetchType, adnInfo.adnOrder, virtualSlotId, priceJson, adnInfo.getAdnId());
        } else if (isAssetPriceEnabled()) {
            SessionStatsEvents.reportAdResultDetail(engine, sessionId, "phase_ad_receive_get_asset_price", adnInfo, result, adapters, true);
        }
    }

    /**
     * Same as dispatchAdReceive(true), so the listener is notified.
     */
    public final void onAdReceive() {
        dispatchAdReceive(true);
    }

    /**
     * Success depends only on whether any adapter was collected. With adapters, status becomes
     * LOADED, the load timeout is cancelled so it cannot overwrite that status, and the receipt is
     * reported. With none, the load is reported as NO_FILL through onAdError. dispatchCallBack
     * false only suppresses the listener notification.
     */
    public final void dispatchAdReceive(boolean dispatchCallBack) {

        if (adapters != null && !adapters.isEmpty()) {
            linkInfo.markTime("ad_rt");
            status = AdConstants.STATUS.LOADED;
            TaskScheduler.cancel(timeoutTask);
            reportAdReceive(adapters);
            if (dispatchCallBack) {
                notifyAdCallBack();
            }
        } else {
            onAdError(AdError.NO_FILL, true, dispatchCallBack);
        }

    }

    /**
     * Unlike onPriceReceive this runs even after an abort: it reports FAIL, disarms the price
     * timeout and releases the price callback.
     */
    public final void onPriceError() {
        reportAdResult(AdConstants.RESULT.FAIL);
        TaskScheduler.cancel(priceTimeoutTask);
        clearPriceCallBack();

    }

    public final void onPriceReceive(@NonNull PriceInfo priceInfo) {
        // Drops any price that arrives after the price timeout has aborted this handler.
        if (destroyed) {
            return;
        }
        // Stored before reporting so the SUCCESS report and getPrice include this price.
        this.priceInfo = priceInfo;
        linkInfo.markTime("pc_rt");
        reportAdResult(AdConstants.RESULT.SUCCESS);
        // Disarms the timeout so abortAdn cannot fire after a successful price.
        TaskScheduler.cancel(priceTimeoutTask);

        clearPriceCallBack();
    }

    public void onAdError(@NonNull AdError error) {
        onAdError(error, true, true);
    }

    /**
     * Marks the load FAILED and cancels the load timeout, then optionally reports and optionally
     * notifies. The listener still gets onBidSuccess if adapters were collected earlier, because
     * notifyAdCallBack checks the list, not the status.
     */
    public void onAdError(@NonNull AdError error, boolean needReportError, boolean dispatchCallBack) {
        status = AdConstants.STATUS.FAILED;
        appendError(error);
        TaskScheduler.cancel(timeoutTask);
        if (needReportError) {
            reportError(error);
        }
        if (dispatchCallBack) {
            notifyAdCallBack();
        }
    }

    /**
     * Run by timeoutTask when the load takes too long. It sets TIMEOUT, then reports and notifies
     * the listener as an error would.
     */
    @CallSuper
    public final void onTimeout() {
        status = AdConstants.STATUS.TIMEOUT;
        AdError error = AdError.TIMEOUT;
        appendError(error);
        reportError(error);
        notifyAdCallBack();
    }

    private void reportAdReceive(@NonNull List<AdnAdapterBase> adapters) {
        // Each delay is zero when its start mark is missing; for example, pc_st 1000 and ad_rt
        // 1800 give showSelect 800.
        long showTimeOut = engine.startTime > 0 ? linkInfo.getTime("ad_rt") - engine.startTime : 0;
        long showSelect = linkInfo.getTime("pc_st") > 0 ?
                linkInfo.getTime("ad_rt") - linkInfo.getTime("pc_st") : 0;
        long showPriceDelay = linkInfo.getTime("pc_rt") > 0 ?
                linkInfo.getTime("ad_rt") - linkInfo.getTime("pc_rt") : 0;
        // The timing events are sent only when at least one adapter exists.
        if (adapters.size() > 0) {
            StatsEventFactory.reportAdReceive(engine, adnInfo, linkInfo.getTime("ad_rt") - linkInfo.getTime("ad_st"),
                    showTimeOut,
                    showSelect,
                    showPriceDelay,
                    getPrice());
            WaStatsReporter.reportAdTiming(engine, adnInfo, linkInfo.getTime("ad_rt") - linkInfo.getTime("ad_st"),
                    showTimeOut,
                    showSelect,
                    showPriceDelay, getPrice(), adapter);
        }
        if (!isAssetPriceEnabled()) {
            SessionStatsEvents.reportAdResult(engine, requestId, "phase_ad_receive_get_asset", adnInfo, AdConstants.StatsStatus.SUCCESS, adapters);
        }
    }

    /**
     * A null error is reported as INTERNAL_ERROR.
     */
    private void reportError(@Nullable AdError error) {
        if (error == null) {
            error = AdError.INTERNAL_ERROR;
        }
        if (!isAssetPriceEnabled()) {
            SessionStatsEvents.reportAdResult(engine, requestId, "phase_ad_receive_get_asset", adnInfo, AdConstants.StatsStatus.FAIL, adapters);
        }
        StatsEventFactory.reportBidError(engine, adnInfo, error.getErrorCode(), error.getErrorSubCode());
    }

    /**
     * Posts an AdapterReadyTask on queue 2; a null adapter is ignored.
     */
    private void notifyAdapterReady(AdnAdapterBase adapter) {
        if (adapter != null) {
            TaskScheduler.post(2, new AdapterReadyTask(this, adapter));
        }
    }

    /**
     * Performs the same steps as abortAdn, for this instance.
     */
    private void abort() {
        destroyed = true;
        clearPriceCallBack();
        reportAdResult(AdConstants.RESULT.TIMEOUT);
    }

    /**
     * The load timeout is the slot's time_out (default 15000 ms), overridden by this adn id's
     * entry in the sig_time_out JSON. For example, {"7":8000} with adn id 7 gives 8000. A missing
     * key or malformed JSON keeps the slot value.
     */
    private void startTimeout() {
        final long timeout = config.getLongConfigWithDefault(getSlotKey(), "time_out", 15000L);
        // 按 adn id 覆盖加载超时时间
        String sigAdTimeOutConfig = config.getStringConfigWithDefault(getSlotKey(), "sig_time_out", "");
        long finalTimeOut = timeout;
        if (StringUtils.isNotEmpty(sigAdTimeOutConfig)) {
            try {
                JSONObject jsonObject = new JSONObject(sigAdTimeOutConfig);
                String adnId = String.valueOf(adnInfo.getAdnId());
                finalTimeOut = jsonObject.optLong(adnId, timeout);
            } catch (JSONException e) {
                e.getMessage();
            }
        }
        String log = getAdnInfo().getAdnNameById() + " post time out runnable"
                + "timeout:" + finalTimeOut;

        TaskScheduler.postDelayed(1, timeoutTask, finalTimeOut);
    }

    private void cancelTimeout() {
        TaskScheduler.cancel(timeoutTask);
    }

    /**
     * One instance lasts for the handler's life, so cancel(timeoutTask) removes exactly what
     * postDelayed armed.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public final void run() {
            onTimeout();
        }
    };

    @NonNull
    public AdEngineBase getAdContext() {
        return engine.engine;
    }

    @NonNull
    @Override
    public AdnConfig getAdnInfo() {
        return adnInfo;
    }

    @NonNull
    public String getSlotKey() {
        return engine.slotId;
    }

    @Override
    @CallSuper
    public void notifyBid(boolean success) {
        // Priority is -1 when no price has arrived.
        int priority = -1;
        if (priceInfo != null) {
            priority = priceInfo.priority;
        }
        // The bid result report is posted to queue 4, not sent inline.
        TaskScheduler.post(4,
                new BidNotifyTask(this.adnInfo, this.engine, this.sessionId, priority, success));

    }

    /**
     * The price timeout comes from price_time_out (default 5000 ms); on expiry priceTimeoutTask
     * aborts the handler.
     */
    private void startPriceTimeout() {
        int configValue = config.getIntConfigWithDefault(getSlotKey(), "price_time_out", 5000);
        TaskScheduler.postDelayed(1, priceTimeoutTask, configValue);
    }

    private void cancelPriceTimeout() {
        TaskScheduler.cancel(priceTimeoutTask);
    }

    private Runnable priceTimeoutTask = new Runnable() {
        @Override
        public void run() {
            BaseAdnHandler.this.abortAdn(BaseAdnHandler.this);
        }
    };

    /**
     * requestStartTime and pc_st must be set before any price arrives, because the result report
     * and the load delays subtract them. requestPriceFromAdn delivers its price right after this
     * call.
     */
    private void startPriceRequest() {
        requestStartTime = System.currentTimeMillis();
        startPriceTimeout();
        linkInfo.markTime("pc_st");
        reportRequest();
    }

    /**
     * Only starts the price bookkeeping and timeout, and any override must call it. Returning true
     * tells fetchPrice there was no error.
     */
    @CallSuper
    public boolean fetchPriceFromAdBody() {
        String log = "adn name:" + adnInfo.getAdnNameById();
        startPriceRequest();
        return true;
    }

    @CallSuper
    private boolean requestPriceFromAdn() {
        String log = "adn name:" + adnInfo.getAdnNameById();
        startPriceRequest();
        // The price comes straight from config, so onPriceReceive runs at once and cancels the
        // timeout armed just before.
        onPriceReceive(new PriceInfo(adnInfo.getPrice(), "", ""));
        return true;
    }

    @CallSuper
    private boolean requestAdWithEngine() {
        String log = "adn name:" + adnInfo.getAdnNameById();
        // Without a bidding component this returns false, and fetchPrice reports a price error
        // without starting a request.
        if (engine.bidding == null) {
            return false;
        }

        startPriceRequest();
        // The bidding component's answer reaches onPriceReceive or onPriceError through
        // PriceCallbackAdapter.
        engine.bidding.requestPrice(adnInfo, new PriceCallbackAdapter(this));
        return true;
    }

    /**
     * Starts bookkeeping only. Unless onPriceReceive or onPriceError is called, the price timeout
     * aborts the handler.
     */
    @CallSuper
    private boolean requestPriceOnly() {
        String log = "adn name:" + adnInfo.getAdnNameById();
        startPriceRequest();
        return true;
    }

    /**
     * Reports the price enquiry. Bid type 1 sends the same-session enquiry with a one-entry list;
     * otherwise a third-bid-type source sends a detail report.
     */
    private void reportRequest() {
         List<AdnConfig> adns = new ArrayList<>();
         adns.add(adnInfo);
         StatsEventFactory.reportAdPriceSend(engine, sessionId, adnInfo);
         if (isBiddingType()) {
              SessionStatsEvents.reportPriceEnquirySame(engine, sessionId, adnInfo.fetchType, adnInfo.adnOrder, adns, adnInfo.getAdnId());
         } else if (isAssetPriceEnabled()) {
              SessionStatsEvents.reportAdRequestDetail(engine, sessionId, "phase_ad_request_get_asset_price", adnInfo, true);
         }
    }

    /**
     * Returns the task's activity while it is still referenced, and the application context
     * otherwise.
     */
    @Nullable
    private Context getActivityContext() {
        WeakReference<Activity> activityRef = engine.activityRef;
        Context context;
        if (activityRef == null) {
            context = null;
        } else {
            context = activityRef.get();
        }
        return context == null ? AdEngineBase.getApplicationContext() : context;
    }

    /**
     * Dispatches on bid types 1 to 4. Any other bid type starts no request, arms no timeout and
     * never calls the callback. A false return from the chosen path becomes onPriceError.
     */
    @Override
    @CallSuper
    public void fetchPrice(@Nullable BiddingHandler biddingCallBack) {
        this.priceCallBack = biddingCallBack;
        boolean hasError = false;
        if (1 == adnInfo.getBidType()) {
            hasError = !requestPriceOnly();
        } else if (2 == adnInfo.getBidType()) {
            hasError = !requestAdWithEngine();
        } else if (3 == adnInfo.getBidType()) {
            hasError = !fetchPriceFromAdBody();
        } else if (4 == adnInfo.getBidType()) {
            hasError = !requestPriceFromAdn();
        }
        if (hasError) {
            onPriceError();
        }
    }

    /**
     * Does not start a load; the stored listener is notified later through notifyAdCallBack.
     */
    @Override
    @CallSuper
    public void loadAd(BidListener callback) {
        this.adCallBack = callback;
    }

    /**
     * Builds the base product for every adapter of this source, with a fresh asset id and the
     * current getPrice value.
     */
    public AdProduct createBaseAdnProduct() {
        AdProduct product = new AdProduct(adnInfo);
        product.setValue(AdProduct.ASSET_ID_KEY, UUID.randomUUID().toString());
        product.setValue(AdProduct.PRICE_KEY, getPrice());
        product.setValue(111, adnInfo.getAdnNameById());
        product.setValue(113, adnInfo.fetchType);
        product.setValue(1007, adnInfo.getBidType());
        product.setValue(114, adnInfo.adnOrder);
        product.setValue(AdProduct.ADN_PLACEMENT_ID_KEY, adnInfo.getPlacementId());
        product.setValue(116, engine.taskId);
        product.setValue(AdProduct.ADN_ID_KEY, adnInfo.getAdnId());
        product.setValue(AdProduct.AD_TYPE_KEY, adnInfo.adFormat);
        // cache_time is in minutes, so 30 becomes 1800000 ms; the default -1 becomes -60000.
        product.setValue(AdProduct.EXPIRED_TIME_KEY, adnInfo.json.optLong("cache_time", -1) * 60 * 1000);
        // Set to 1 when the task has no loader, else 0.
        product.setValue(1018, engine.loader == null ? 1 : 0);
        final String slotKey = getSlotKey();
        final String adnName = adnInfo.getAdnNameById();

        product.setValue(AdProduct.LINES_LIMIT_KEY, -1);
        product.setValue(AdProduct.PLAY_TIME_KEY, config.getIntConfigWithDefault(slotKey, "admob_cce_poi", 2));
        product.setValue(AdProduct.SLOT_KEY_KEY, slotKey);
        product.setValue(AdProduct.LOAD_TIME_KEY, System.currentTimeMillis());
        product.setValue(AdProduct.PRELOADED_KEY, false);
        product.setValue(AdProduct.INTERACTIVE_KEY, false);
        product.setValue(AdProduct.ADN_PRODUCT_KEY, this);
        return product;
    }

    @Override
    public int getStatus() {
        return status;
    }

    public AdError getError() {
        return error;
    }

    /**
     * Hands the handler to the price callback on queue 1 and then clears it, so a repeated call
     * finds null and does nothing. The callback is read when the task runs, not when it is posted.
     */
    private void clearPriceCallBack() {

        TaskScheduler.post(1, new Runnable() {
            @Override
            public void run() {
                if (priceCallBack != null) {
                    priceCallBack.onPriceFetched(BaseAdnHandler.this);
                }
                setPriceCallBack(null);
            }
        });
    }

    /**
     * Posted on queue 1. Success or failure is chosen from the adapters list at run time, and the
     * listener is then cleared so only the first notification is delivered.
     */
    private void notifyAdCallBack() {

        TaskScheduler.post(1, new Runnable() {
            @Override
            public void run() {
                if (adCallBack != null) {
                    if (adapters != null && !adapters.isEmpty()) {
                        adCallBack.onBidSuccess(engine, BaseAdnHandler.this, adapters);
                    } else {
                        adCallBack.onBidFailure(engine, BaseAdnHandler.this, getError());
                    }
                    setAdCallBack(null);
                }
            }
        });
    }

    public void setPriceCallBack(@Nullable BiddingHandler callBack) {
        priceCallBack = callBack;
    }

    public void setAdCallBack(@Nullable BidListener callBack) {
        this.adCallBack = callBack;
    }

    @Nullable
    public BidListener getAdCallBack() {
        return adCallBack;
    }

    @Override
    @Nullable
    public AdnAdapterBase getAdAdapter() {
        return adapter;
    }

    /**
     * Checks in this order: bid type 4 always uses the configured price; then a positive
     * configured price; then the received price; then the current adapter's product price;
     * otherwise -1. For example, config 0 with a received 1.5 gives 1.5.
     */
    @Override
    public double getPrice() {
        double bidPrice = adnInfo.getPrice();
        boolean isThirdBidType = adnInfo.getBidType() == 4;
        if (isThirdBidType) {
            //如果是第三方竞价，直接从配置里面取价格
            return bidPrice;
        }
        //服务器配置了价格而且价格大于0，则直接返回
        if (bidPrice > 0.00d) {
            return bidPrice;
        }
        if (priceInfo != null) {
            return priceInfo.price;
        }
        if (getAdAdapter() != null) {
            return getAdAdapter().getProduct().getPrice();
        }
        return -1.0;
    }

    @Override
    @Nullable
    public PriceInfo getPriceInfo() {
        return priceInfo;
    }

    @Override
    public StatsTimer getLinkInfo() {
        return linkInfo;
    }

    /**
     * On the main thread it checks directly; from any other thread it blocks until the main thread
     * has run the check.
     */
    @Override
    public final boolean isReadyForShow() {
        if (TaskScheduler.isMainThread()) {
            return isReadyForShowImpl();
        } else {
            return isReadyOnMainThread();
        }
    }

    /**
     * Source-specific readiness check, run on the main thread by isReadyForShow.
     */
    public abstract boolean isReadyForShowImpl();

    /**
     * Posts onAdShown to queue 2, updates the shared show interval even for a null adapter, and
     * saves an ad_show record with the product title and description (null without an adapter).
     * Shows at 7000 and 10000 ms give an interval of 3000; the first show measures from 0.
     */
    public final void sendShowCallBack(final AdnAdapterBase adapter) {
        AdProduct product = null;
        if (adapter != null) {
            TaskScheduler.post(2, new Runnable() {
                @Override
                public void run() {
                    String log = "adn name:" + adnInfo.getAdnNameById();
                    adapter.onAdShown();
                }
            });
            product = adapter.getProduct();
        }
        // report impression
        long currentTimeMillis = System.currentTimeMillis();
        adShowTimeInterval = currentTimeMillis - lastShowTimestamp;
        lastShowTimestamp = currentTimeMillis;
        String productTitle = null;
        String productContent = null;
        if (product != null) {
            productTitle = product.getTitle();
            productContent = product.getDescription();
        }
        UserActionRecord record = new UserActionRecord(getSlotKey(), "ad_show", productTitle, productContent);
        AsyncActionWriter.Holder.getInstance().saveAsync(record);
    }

    /**
     * Mirrors sendShowCallBack for clicks: posts onAdClick, updates the shared click interval and
     * saves a user_click record.
     */
    public final void sendClickCallBack(final AdnAdapterBase adapter) {
        AdProduct product = null;
        if (adapter != null) {
            TaskScheduler.post(2, new Runnable() {
                @Override
                public void run() {
                    String log = "adn name:" + adnInfo.getAdnNameById();
                    adapter.onAdClick();
                }
            });
            product = adapter.getProduct();
        }
        // report click
        long currentTimeMillis = System.currentTimeMillis();
        adClickTimeInterval = currentTimeMillis - lastClickTimestamp;
        lastClickTimestamp = currentTimeMillis;
        String productTitle = null;
        String productContent = null;
        if (product != null) {
            productTitle = product.getTitle();
            productContent = product.getDescription();
        }
        UserActionRecord record = new UserActionRecord(getSlotKey(), "user_click", productTitle, productContent);
        AsyncActionWriter.Holder.getInstance().saveAsync(record);
    }

    /**
     * Uses the same mapping as getVideoEventName.
     */
    private static String toVideoEventName(int type) {
        String result;
        switch (type) {
            case 8:
                result = "videopause";
                break;
            case 9:
                result = "videoresume";
                break;
            case 1:
                result = "videostart";
                break;
            case 4:
                result = "videoend";
                break;
            case 3:
                result = "rewarded";
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Maps event codes to report names: 8 videopause, 9 videoresume, 1 videostart, 4 videoend, 3
     * rewarded; any other code gives an empty string.
     */
    public static String getVideoEventName(int type) {
        String result;
        switch (type) {
            case 8:
                result = "videopause";
                break;
            case 9:
                result = "videoresume";
                break;
            case 1:
                result = "videostart";
                break;
            case 4:
                result = "videoend";
                break;
            case 3:
                result = "rewarded";
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    private static boolean isSkipped() {
        return false;
    }


    /**
     * Ignores a null adapter; otherwise forwards the event type and payload to the adapter on
     * queue 2.
     */
    public final void sendAdEventCallBack(final AdnAdapterBase adapter, final int eventType, @Nullable final Object object) {
        if (adapter == null) {
            return;
        }
        TaskScheduler.post(2, new Runnable() {
            @Override
            public void run() {
                String eventLog = "on video event:" + getVideoEventName(eventType);
                String log = "adn name:" + adnInfo.getAdnNameById();
                adapter.onAdEvent(eventType, object);
            }
        });

    }

    /**
     * Bid type 1 selects the same-session price reports.
     */
    private boolean isBiddingType() {
        return adnInfo.getBidType() == 1;
    }

    /**
     * When true, the detail reports are used and the asset-phase result reports are skipped.
     */
    private boolean isAssetPriceEnabled() {
        return adnInfo.isThirdBidType();
    }

    /**
     * A one-element array carries the result out of the posted task, and the latch makes the
     * caller wait for it.
     */
    private boolean isReadyOnMainThread() {
        final boolean[] result = {false};
        final CountDownLatch latch = new CountDownLatch(1);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                result[0] = isReadyForShowImpl();
                latch.countDown();
            }
        });

        try {
            // If the wait is interrupted, the result stays false.
            latch.await();
        } catch (InterruptedException ignored) {
        }
        return result[0];
    }

    /**
     * Starts the load phase. It arms the load timeout using the same time_out and sig_time_out
     * rules as startTimeout, marks ad_st, and then posts two timing tasks on queue 4.
     */
    public final void reportAdRequest() {
        long timeout = config.getLongConfigWithDefault(getSlotKey(), "time_out", 15000L);
        long finalTimeOut = timeout;

        // 按 adn id 覆盖加载超时时间
        String sigAdTimeOutConfig = config.getStringConfigWithDefault(getSlotKey(), "sig_time_out", "");
        if (StringUtils.isNotEmpty(sigAdTimeOutConfig)) {
            try {
                JSONObject jsonObject = new JSONObject(sigAdTimeOutConfig);
                String adnId = String.valueOf(adnInfo.getAdnId());
                finalTimeOut = jsonObject.optLong(adnId, timeout);
            } catch (JSONException e) {
                e.getMessage();
            }
        }

        String log = getAdnInfo().getAdnNameById() + " post time out runnable"
                + "timeout:" + finalTimeOut;

        TaskScheduler.postDelayed(1, timeoutTask, finalTimeOut);
        linkInfo.markTime("ad_st");
        // Delays measured from pc_st and pc_rt are zero when the price phase never set those
        // marks.
        long showTimeOut = engine.startTime > 0 ? linkInfo.getTime("ad_st") - engine.startTime : 0;
        long showSelect = linkInfo.getTime("pc_st") > 0 ?
                linkInfo.getTime("ad_st") - linkInfo.getTime("pc_st") : 0;
        long showPriceDelay = linkInfo.getTime("pc_rt") > 0 ?
                linkInfo.getTime("ad_st") - linkInfo.getTime("pc_rt") : 0;

        if (!isAssetPriceEnabled()) {
            SessionStatsEvents.reportAdRequestDetail(engine, requestId, "phase_ad_request_get_asset", adnInfo, false);
        }

        final Runnable threadTask = new CostTimingTask(engine, adnInfo, showTimeOut, showSelect, showPriceDelay);
        TaskScheduler.post(4, threadTask);

        // Uses whichever adapter is current when the request starts, which may be null.
        final Map<String, String> adnAdParams = WaStatsReporter.buildAdParams(adapter);
        Runnable hcTask = new HcTimingTask(engine, adnInfo, showTimeOut, showSelect, showPriceDelay, adnAdParams);
        TaskScheduler.post(4, hcTask);
    }
}
