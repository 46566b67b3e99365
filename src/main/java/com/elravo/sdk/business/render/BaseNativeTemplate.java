/*
 * Gives native templates a shared root view field and a helper that exposes an ad's text through
 * the view's content description.
 */
package com.elravo.sdk.business.render;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.ad.SdkAssets;

/**
 * Base of the SDK's own native layouts: a template inflates its layout into rootView and binds the
 * ad's assets into it.
 */
public abstract class BaseNativeTemplate {

    /**
     * Shown as the source when the ad names none.
     */
    public static final String DEFAULT_SOURCE = "广告";

    public View rootView;

    /**
     * Title and description become the content description of the template's view.
     */
    public static void bindAssets(@Nullable SdkAssets assets, @NonNull View view) {
        if (assets == null) {
            return;
        }
        // Title and description are joined with one space, so title A and description B give A B.
        view.setContentDescription(assets.getTitle() + " " + assets.getDescription());
    }
}
