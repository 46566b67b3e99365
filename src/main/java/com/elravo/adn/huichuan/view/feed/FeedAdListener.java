package com.elravo.adn.huichuan.view.feed;

import java.util.List;

/**
 * Result of FeedAdLoader.load, on the main thread.
 */
public interface FeedAdListener {
    void onAdLoaded(List<FeedAdItem> ads);

    void onError(int code, String message);
}
