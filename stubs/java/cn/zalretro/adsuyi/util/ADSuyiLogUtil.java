// Stand-in for the ADSuyi SDK's logger: writes to logcat while the SDK runs in debug mode.
package cn.zalretro.adsuyi.util;

import android.util.Log;

import cn.zalretro.adsuyi.ADSuyiSdk;
import cn.zalretro.adsuyi.config.ADSuyiInitConfig;

public final class ADSuyiLogUtil {
    private static final String TAG = "ADSuyi";

    private ADSuyiLogUtil() {
    }

    public static void d(String msg) {
        ADSuyiInitConfig config = ADSuyiSdk.getInstance().getConfig();
        if (config == null || config.isDebug()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
