/*
 * Runnable posted by FeedAdLoader; it reads loader.listener only when it runs, so the latest
 * listener receives the list, and a null listener makes the run do nothing.
 */
package com.elravo.adn.huichuan.api;

import com.elravo.adn.huichuan.view.feed.FeedAdListener;

import java.util.List;

// Delivers the loaded ads to the loader's current listener.
public final class ListDispatcher
        implements Runnable {
    public final FeedAdLoader loader;
    public final List list;

    public ListDispatcher(FeedAdLoader loader, List list) {
        this.loader = loader;
        this.list = list;
    }

    @Override
    public final void run() {
        FeedAdListener listener = loader.listener;
        if (listener != null) {
            listener.onAdLoaded(list);
        }
    }

}
