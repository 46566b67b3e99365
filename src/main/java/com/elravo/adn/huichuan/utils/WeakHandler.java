/*
 * Forwards each message to a listener, or to another handler, held only through a weak reference,
 * so queued messages do not keep that target alive. Each constructor fills exactly one of the two
 * references. handleMessage calls the target while it is still reachable and silently drops the
 * message once the target has been collected. The public constructor binds to the calling thread's
 * Looper, so it must run on a thread that has one.
 */
package com.elravo.adn.huichuan.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A WeakHandler Class
 */
public final class WeakHandler extends Handler {
    private WeakReference<MessageListener> listenerRef;
    private WeakReference<Handler> handlerRef;

    /**
     * MessageListener
     */
    public interface MessageListener {
        /**
         * handle message
         */
        void onMessage(Message msg);
    }

    public WeakHandler(MessageListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    private WeakHandler(Looper looper, MessageListener listener) {
        super(looper);
        listenerRef = new WeakReference<>(listener);
    }

    private WeakHandler(Handler h) {
        handlerRef = new WeakReference<>(h);
    }

    private WeakHandler(Looper looper, Handler h) {
        super(looper);
        handlerRef = new WeakReference<>(h);
    }

    @Override
    public final void handleMessage(Message msg) {
        if (listenerRef != null) {
            MessageListener listener = listenerRef.get();
            if (listener != null) {
                listener.onMessage(msg);
            }
        }

        if (handlerRef != null) {
            Handler handler = handlerRef.get();
            if (handler != null) {
                handler.handleMessage(msg);
            }
        }
    }
}
