// Stand-in for the AliPlayer SDK's track info: the stand-in has no tracks, so nothing is held.
package com.aliyun.player.nativeclass;

/**
 * Empty here; the SDK's TrackInfo describes a track and has getters for it.
 */
public class TrackInfo {
}
