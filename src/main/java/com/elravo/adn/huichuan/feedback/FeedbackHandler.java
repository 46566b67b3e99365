/*
 * Sends a feedback report to a URL by HTTP GET and retries failed requests while a per-handler
 * counter allows it. The counter starts at the retry count given to the constructor. Each failure
 * that finds the counter above zero decrements it and starts another request, so a handler built
 * with 2 makes at most three attempts. sendFeedback and postFeedback hand the first request to
 * ThreadUtils, and retries start from the HTTP result callback. A null or empty URL sends nothing.
 */
package com.elravo.adn.huichuan.feedback;

import android.text.TextUtils;

import com.elravo.adn.huichuan.api.AdConfig;
import com.elravo.adn.huichuan.utils.ThreadUtils;
import com.elravo.adn.huichuan.utils.http.HttpCallback;
import com.elravo.adn.huichuan.utils.http.HttpClient;
import com.elravo.adn.huichuan.utils.log.AdLog;

import java.util.concurrent.atomic.AtomicInteger;

public final class FeedbackHandler {

    private static final String TAG = "HCFeedBackHandler";
    /**
     * Read when sendFeedback is called, so a later change only affects later sends.
     */
    public String url;
    // 最大重试次数
    private AtomicInteger retryCount;
    /**
     * Copied once when the class loads, so later changes to AdConfig.debug are not seen here.
     */
    private static final boolean DEBUG = AdConfig.debug;

    public FeedbackHandler(int retryCount,String url) {
        this.retryCount = new AtomicInteger(retryCount);
        this.url = url;
    }

    /**
     * Returns the live counter itself, so changing it changes the remaining retries of the
     * handler.
     */
    public static AtomicInteger getRetryCount(FeedbackHandler handler) {
        return handler.retryCount;
    }

    private void sendFeedback() {
        // The URL is captured now, before the task runs on ThreadUtils.
        String requestUrl = url;
        // The request runs on ThreadUtils rather than on the calling thread.
        ThreadUtils.execute(new Runnable() {
            @Override
            public final void run() {
                requestFeedbackWithRetry(FeedbackHandler.this, requestUrl,false);
            }
        });
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    private void postFeedback(final String url) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public final void run() {
                requestFeedbackWithRetry(FeedbackHandler.this, url,false);
            }
        });
    }

    /**
     * Runs the same request as requestFeedbackWithRetry, but on the calling thread. Its retries go
     * through the static method with this handler.
     */
    private void requestFeedback(final String url, final boolean isRetry) {
        if (DEBUG) {
            "【HC】【FeedBack】invoke url=".concat(String.valueOf(url));
            AdLog.debug(TAG);
            "【HC】【FeedBack】invoke isRetry=".concat(String.valueOf(isRetry));
            AdLog.debug(TAG);
        }
        // A null or empty URL makes no request, so no callback runs and no retries are used.
        if(!TextUtils.isEmpty(url)){
            // 请求上报链接
            HttpClient.get(url, new HttpCallback(new FeedbackCallback() {
                @Override
                public final void onResult(boolean done) {
                    if (!done) {
                        // Retries only while the counter is above zero. At zero the failure is
                        // only logged when debug is on.
                        if (FeedbackHandler.getRetryCount(FeedbackHandler.this).get() > 0) {
                            FeedbackHandler.getRetryCount(FeedbackHandler.this).decrementAndGet();
                            requestFeedbackWithRetry(FeedbackHandler.this,url, true);
                        } else {
                            if (isDebug()) {
                                "【HC】【FeedBack】retry complete fail url=".concat(String.valueOf(url));
                                AdLog.error(TAG);
                            }
                        }
                    } else {
                        if (isDebug()) {
                            "【HC】【FeedBack】success url=".concat(String.valueOf(url));
                            AdLog.debug(TAG);
                        }
                    }
                }
            }));
        }

    }

    /**
     * isRetry only changes what debug output is logged, and each retry passes true. The handler
     * supplies the shared retry counter.
     */
    public static void requestFeedbackWithRetry(final FeedbackHandler handler,final String url, final boolean isRetry) {
        if (DEBUG) {
            "【HC】【FeedBack】invoke url=".concat(String.valueOf(url));
            AdLog.debug(TAG);
            "【HC】【FeedBack】invoke isRetry=".concat(String.valueOf(isRetry));
            AdLog.debug(TAG);
        }
        if(!TextUtils.isEmpty(url)){
            // 请求上报链接
            HttpClient.get(url, new HttpCallback(new FeedbackCallback() {
                @Override
                public final void onResult(boolean done) {
                    if (!done) {
                        // For example, with the counter at 1, a failure decrements it to 0 and
                        // tries once more. A second failure stops the retries.
                        if (FeedbackHandler.getRetryCount(handler).get() > 0) {
                            FeedbackHandler.getRetryCount(handler).decrementAndGet();
                            requestFeedbackWithRetry(handler,url, true);
                        } else {
                            if (isDebug()) {
                                "【HC】【FeedBack】retry complete fail url=".concat(String.valueOf(url));
                                AdLog.error(TAG);
                            }
                        }
                    } else {
                        if (isDebug()) {
                            "【HC】【FeedBack】success url=".concat(String.valueOf(url));
                            AdLog.debug(TAG);
                        }
                    }
                }
            }));
        }

    }

}
