// Stand-in for the ADSuyi SDK's entry point: keeps the init config; ads load only after init.
package cn.zalretro.adsuyi;

import android.content.Context;

import cn.zalretro.adsuyi.config.ADSuyiInitConfig;
import cn.zalretro.adsuyi.util.ADSuyiLogUtil;

public final class ADSuyiSdk {
    private static final ADSuyiSdk INSTANCE = new ADSuyiSdk();

    private ADSuyiInitConfig config;

    private ADSuyiSdk() {
    }

    public static ADSuyiSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, ADSuyiInitConfig config) {
        if (context == null || config == null || config.getAppId() == null || config.getAppId().isEmpty()) {
            // Left uninitialised: later loads report an error instead.
            ADSuyiLogUtil.d("init skipped: context, config and app id are required");
            return;
        }
        this.config = config;
        ADSuyiLogUtil.d("init " + config);
    }

    /** The config given to init, or null before init. */
    public ADSuyiInitConfig getConfig() {
        return config;
    }
}
