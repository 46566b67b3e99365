// Stand-in for the AliPlayer SDK's local cache config: the fields the app sets, kept as given.
package com.aliyun.player.nativeclass;

public class CacheConfig {
    public boolean mEnable;
    public String mDir;
    public long mMaxDurationS;
    public long mMaxSizeMB;
}
