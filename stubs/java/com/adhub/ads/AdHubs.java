// Stand-in for the AdHub SDK's entry point: checks its arguments and logs; no vendor service is contacted.
package com.adhub.ads;

import android.content.Context;
import android.util.Log;

public final class AdHubs {

    private AdHubs() {
    }

    public static void init(Context context, String appId) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Log.d("AdHubs", "initialised for app " + appId);
    }
}
