/*
 * Static wrappers over NetworkUtil that give the current connection as a name, or as a Wi-Fi or
 * cellular test.
 */
package com.elravo.adn.huichuan.utils;

import com.elravo.sdk.util.NetworkUtil;

/**
 * The device's current connection, as the ad requests and the download choices need it.
 */
public final class DeviceType {

    private DeviceType() {
    }

    /**
     * "wifi", "2g" ... "5g", "ethernet", "unknown", or "none".
     */
    public static String getNetworkType() {
        return NetworkUtil.getNetworkType();
    }

    public static boolean isWifi() {
        // Tests NetworkUtil's numeric type, not the name; codes 0 and 1 count as neither Wi-Fi nor
        // cellular.
        return NetworkUtil.getOrtbNetworkType() == 2;
    }

    /**
     * The secondary connection: cellular data of any generation.
     */
    public static boolean isCellular() {
        // Every code from 3 upward passes, so every generation counts the same.
        return NetworkUtil.getOrtbNetworkType() >= 3;
    }
}
