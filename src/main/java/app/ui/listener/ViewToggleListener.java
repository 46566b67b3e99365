/*
 * Listener with separate on and off events, each receiving a flag and a view.
 */
package app.ui.listener;

import android.view.View;

public interface ViewToggleListener {

    void onToggleOn(boolean toggle, View view);

    void onToggleOff(boolean toggle, View view);
}
