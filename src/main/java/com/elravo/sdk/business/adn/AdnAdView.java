/*
 * Views and lifecycle hooks that a view-based ad source exposes.
 */
package com.elravo.sdk.business.adn;

import android.view.View;

public interface AdnAdView {

    View getExpressView();

    void resume();

    void destroy();

    View getAdView();
}
