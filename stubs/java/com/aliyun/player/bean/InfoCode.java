// Stand-in for the AliPlayer SDK's info codes: the two the app reads.
package com.aliyun.player.bean;

/**
 * The SDK's enum has many more codes than these two.
 */
public enum InfoCode {
    CurrentPosition,
    BufferedPosition
}
