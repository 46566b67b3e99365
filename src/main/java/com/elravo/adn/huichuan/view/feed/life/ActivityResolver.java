/*
 * Walks from a view up through its parents and returns the first context that is an Activity. It
 * returns null when the chain reaches a parent that is not a View, or no parent at all.
 */
package com.elravo.adn.huichuan.view.feed.life;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewParent;

public final class ActivityResolver {

    /**
     * 寻找view所在的Activity
     */
    private static Activity findActivity(View view) {
        while (true) {
            Context context = view.getContext();
            // Only a context that is itself an Activity matches; a wrapper around an Activity does
            // not.
            if (context != null && context instanceof Activity) {
                return (Activity) context;
            }
            ViewParent parent = view.getParent();
            // The top of an attached hierarchy has a parent that is not a View, which ends the
            // search.
            if (parent == null || !(parent instanceof View)) {
                return null;
            }
            view = (View) parent;
        }
    }

}
