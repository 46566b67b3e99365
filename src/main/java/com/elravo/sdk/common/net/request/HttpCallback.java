/*
 * Receives the single outcome of each enqueued request: a response of any status, or a failure.
 */
package com.elravo.sdk.common.net.request;

/**
 * Result of an AsyncRequest, called on the thread that ran the request.
 */
public interface HttpCallback {

    /**
     * Any status, error statuses included.
     */
    void onResponse(HttpResponse response);

    void onFailure(HttpRequest request, HttpError error);
}
