/*
 * Base for a fetch task that reports exactly one outcome to an AdLoadListener2. startTimeout posts
 * timeoutTask through TaskScheduler, and if it runs it reports AdError.TIMEOUT through
 * notifyError. notifySuccess and notifyError cancel that runnable, call the listener, and then set
 * it to null, so only the first outcome is delivered. validateMediation checks a mediation array
 * and the slot's configured ad type against the caller's type. Subclasses supply start() and the
 * NodeLoadListener callbacks.
 */
package com.elravo.sdk.business.fetchad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.util.TaskScheduler;

import java.util.List;

import org.json.JSONArray;

public abstract class AbstractFetchTask implements NodeLoadListener {
    public static final String ADNS_KEY = "adns";
    public static final String ADN_NODE_TYPE_KEY = "adn_node_type";
    public static final String PRIORITY_KEY = "priority";


    /**
     * The same Runnable instance is passed to postDelayed and to cancel, so cancel can find the
     * pending timeout.
     */
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            notifyError(AdError.TIMEOUT);
        }
    };
    @NonNull
    public AdTask context;
    @Nullable
    public AdLoadListener2 listener;

    public AbstractFetchTask(@NonNull AdTask context, @NonNull AdLoadListener2 listener) {
        this.context = context;
        this.listener = listener;
    }

    private void cancelTimeout() {
        TaskScheduler.cancel(timeoutTask);
    }

    /**
     * @return 错误码, 200是成功
     */
    public final int validateMediation(JSONArray mediation, ServerConfig huiChuanConfig) {
        // Returns 10015 for a null or empty array, 10016 when the slot's configured type is 0 or
        // less, 10017 when the types do not match, and 200 when they match.
        int statusCode = -1;
        if (mediation == null || mediation.length() <= 0) {
            return 10015;
        }
        String adNum = "mediation size:" + mediation.length();
        int adType = huiChuanConfig.getAdTypeBySlot(context.slotId);
        if (adType <= 0) {
            "ad type:".concat(String.valueOf(adType));
            return 10016;
        }
        boolean isTypeMatch = false;
        // 配置的广告类型需与调用方类型对应, 调用方类型 100 可匹配任意配置类型
        switch (adType) {
            // Configured type 1 needs caller type 1, types 2 to 4 need caller 2, 5 needs 3, 6
            // needs 4, and 7 needs 5. For example, config 5 with caller 3 gives 200, and with
            // caller 2 gives 10017. A configured type above 7 falls to default and gives 10017
            // even for caller 100.
            case 1:
                if (1 == context.adType || 100 == context.adType) {
                    isTypeMatch = true;
                }
                break;
            case 2:
            case 3:
            case 4:
                if (2 == context.adType || 100 == context.adType) {
                    isTypeMatch = true;
                }
                break;
            case 5:
                if (3 == context.adType || 100 == context.adType) {
                    isTypeMatch = true;
                }

                break;
            case 6:
                if (4 == context.adType || 100 == context.adType) {
                    isTypeMatch = true;
                }
                break;
            case 7:
                if (5 == context.adType || 100 == context.adType) {
                    isTypeMatch = true;
                }
                break;
            default:
                break;
        }
        if (isTypeMatch) {
            statusCode = 200;
        } else {
            String callType = "caller type:".concat(String.valueOf(context.adType));
            "config type = ".concat(String.valueOf(adType));
            statusCode = 10017;
        }
        return statusCode;
    }

    public final void startTimeout() {
        // The limit is read per slot from "fetch_ad_timeout" and defaults to 60 * 1000 = 60000
        // when that key is absent.
        long timeout = context.engine.getConfig().getLongConfigWithDefault(context.slotId, "fetch_ad_timeout", 60 * 1000);
        TaskScheduler.postDelayed(1, timeoutTask, timeout);
    }

    public abstract void start();

    /**
     * 通知监听广告加载成功
     */
    public final void notifySuccess(@NonNull List<AdnAdapterBase> ads) {
        // The timeout is cancelled before the callback so it cannot report a second, failing
        // outcome. Clearing the listener afterwards turns any later notify call, or a late
        // timeout, into a no-op.
        TaskScheduler.cancel(timeoutTask);
        if (listener != null) {
            listener.onLoadSucceeded(context, ads);
        }
        listener = null;
    }

    public final void notifyError(@NonNull AdError error) {
        TaskScheduler.cancel(timeoutTask);
        if (listener != null) {
            listener.onLoadFailed(context, error);
        }
        listener = null;
    }
}
