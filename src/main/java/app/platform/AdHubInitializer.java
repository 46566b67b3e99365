/*
 * Initializes the AdHub ads SDK with the given Context and a fixed app ID string.
 */
package app.platform;

import android.content.Context;

import com.adhub.ads.AdHubs;

/**
 * AdHub 广告 SDK 初始化
 */
public class AdHubInitializer {

    public void init(Context context) {
        AdHubs.init(context, "YOUR_ADHUB_APP_ID"); // 替换为申请的appID
    }

}
