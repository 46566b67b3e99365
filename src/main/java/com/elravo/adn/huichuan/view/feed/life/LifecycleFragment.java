/*
 * A platform Fragment that forwards its start, resume, pause, stop and destroy callbacks to an
 * optional LifecycleListener. Each callback calls the superclass first and then the listener. When
 * no listener is set, the events are ignored.
 */
package com.elravo.adn.huichuan.view.feed.life;

import android.app.Fragment;
import android.os.Bundle;

public final class LifecycleFragment extends Fragment {
    /**
     * Null means nothing is forwarded. The field is public, so it can be set without the setter.
     */
    public LifecycleListener lifecycleListener;

    private void setLifecycleListener(LifecycleListener listener) {
        this.lifecycleListener = listener;
    }

    /**
     * After clearing, later lifecycle events reach only the superclass.
     */
    private void clearLifecycleListener() {
        lifecycleListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check is repeated in each callback because the listener can be cleared at any
        // time.
        if (lifecycleListener != null) {
            lifecycleListener.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lifecycleListener != null) {
            lifecycleListener.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lifecycleListener != null) {
            lifecycleListener.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (lifecycleListener != null) {
            lifecycleListener.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (lifecycleListener != null) {
            lifecycleListener.onStop();
        }
    }
}
