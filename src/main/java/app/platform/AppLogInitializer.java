/*
 * Configures and starts AppLog analytics with logging disabled. Any exception from AppLog.init is
 * caught so the caller continues.
 */
package app.platform;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;

/**
 * AppLog 统计 SDK 初始化
 */
public class AppLogInitializer {

    public void init(Context context) {
        InitConfig initConfig = new InitConfig("YOUR_APPLOG_APP_ID", "抖音");
        initConfig.setUriConfig(0);
        AppLog.setEnableLog(false);
        try {
            AppLog.init(context, initConfig);
        } catch (Exception e) {
        }
    }

}
