/*
 * Base callback whose methods subclasses override. When built around a FeedbackCallback, it turns
 * a received body into true and any error into false.
 */
package com.elravo.adn.huichuan.utils.http;

import com.elravo.adn.huichuan.feedback.FeedbackCallback;

/**
 * Result of an HttpClient request, called on the thread that ran it. Made with a FeedbackCallback
 * it only tells that callback whether the request went through.
 */
public class HttpCallback {

    /**
     * May be null, and then both methods do nothing.
     */
    private final FeedbackCallback callback;

    public HttpCallback() {
        this(null);
    }

    public HttpCallback(FeedbackCallback callback) {
        this.callback = callback;
    }

    /**
     * No response, or a status outside 2xx; the throwable is null for a status.
     */
    public void onError(Throwable e, String errorMsg) {
        if (callback != null) {
            callback.onResult(false);
        }
    }

    /**
     * The body is not examined, so any 2xx answer counts as success, even one with an empty body.
     */
    public void onBodyReceived(byte[] body) {
        if (callback != null) {
            callback.onResult(true);
        }
    }
}
