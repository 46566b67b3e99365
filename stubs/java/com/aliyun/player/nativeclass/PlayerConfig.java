// Stand-in for the AliPlayer SDK's player config: the fields the app sets, kept as given.
package com.aliyun.player.nativeclass;

/**
 * Holds only two of the SDK's many config fields.
 */
public class PlayerConfig {
    public boolean mClearFrameWhenStop;
    public int mMaxBufferDuration;
}
