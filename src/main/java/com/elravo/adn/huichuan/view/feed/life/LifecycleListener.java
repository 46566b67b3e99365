package com.elravo.adn.huichuan.view.feed.life;

/**
 * Lifecycle of the Activity a LifecycleFragment is added to.
 */
public interface LifecycleListener {
    void onDestroy();

    void onPause();

    void onResume();

    default void onStart() {
    }

    default void onStop() {
    }
}
