/*
 * Receives a request's outcome: the typed response, or the failure with a message.
 */
package com.elravo.adn.huichuan.net;

public interface ResponseCallback<T> {

    void onSuccess(T response);

    void onError(Throwable e, String errMsg);
}
