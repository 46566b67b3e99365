/*
 * Hands a URL to whatever activity can view it as a browsable link, starting it from the
 * application context.
 */
package com.elravo.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elravo.sdk.business.engine.AdEngineBase;

public final class UrlOpener {

    private UrlOpener() {
    }

    /**
     * Opens the URL in a browser; false when it is empty or no browser takes it.
     */
    public static boolean openInBrowser(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        Context context = AdEngineBase.getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // BROWSABLE limits the match to activities that accept links opened from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // NEW_TASK is required because an application context has no task of its own to start the
        // activity in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // Only a missing handler is caught; it is logged and reported as false.
            LogUtil.log("no browser for " + url);
            return false;
        }
    }
}
