// Stand-in for the AppLog analytics SDK's init config: holds the values as given.
package com.bytedance.applog;

public class InitConfig {
    private final String appId;
    private final String channel;
    private int uriConfig;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    String getAppId() {
        return appId;
    }

    String getChannel() {
        return channel;
    }
}
