// Stand-in for the ADSuyi SDK's display helper: reads the current orientation.
package cn.zalretro.adsuyi.util;

import android.content.Context;
import android.content.res.Configuration;

public final class ADSuyiDisplayUtil {

    private ADSuyiDisplayUtil() {
    }

    public static boolean activityIsLandscape(Context context) {
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
