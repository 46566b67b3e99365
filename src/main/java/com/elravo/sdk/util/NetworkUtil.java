/*
 * Reports the active connection as an OpenRTB connection-type number and as a short name derived
 * from that number. The number is worked out first from ConnectivityManager's active network, with
 * cellular split by radio subtype. getNetworkType only maps those numbers to strings, so the two
 * forms always agree. Both give -1 or "none" when the application context is not set or no network
 * is connected.
 */
package com.elravo.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.engine.AdEngineBase;

/**
 * The current connection, read from the application context.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * "wifi", "2g", "3g", "4g", "5g", "ethernet", "unknown", or "none" without a connection.
     */
    @NonNull
    public static String getNetworkType() {
        // The name follows the number: 3 (cellular of unknown generation) and 0 both fall to
        // "unknown"; an LTE network gives 6 and so "4g".
        switch (getOrtbNetworkType()) {
            case -1:
                return "none";
            case 1:
                return "ethernet";
            case 2:
                return "wifi";
            case 4:
                return "2g";
            case 5:
                return "3g";
            case 6:
                return "4g";
            case 7:
                return "5g";
            default:
                return "unknown";
        }
    }

    /**
     * OpenRTB connection type: 1 ethernet, 2 wifi, 3 cellular of unknown generation, 4 2G, 5 3G,
     * 6 4G, 7 5G, 0 unknown; -1 when there is no connection.
     */
    public static int getOrtbNetworkType() {
        NetworkInfo info = getActiveNetwork();
        // A network that exists but isn't connected counts the same as no network.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_MOBILE:
                // Only mobile networks carry a radio subtype that tells the generation, so it is
                // read here.
                return cellularType(info.getSubtype());
            default:
                // Any other transport type maps to 0.
                return 0;
        }
    }

    /**
     * Groups radio subtypes by generation: the listed 2G radios give 4, the 3G family gives 5, LTE
     * and IWLAN give 6, and NR gives 7.
     */
    private static int cellularType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 4;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 5;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 6;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 7;
            default:
                // Any subtype not listed, including an unknown one, gives 3.
                return 3;
        }
    }

    @Nullable
    private static NetworkInfo getActiveNetwork() {
        Context context = AdEngineBase.getApplicationContext();
        // Before the SDK has an application context there is nothing to ask, and callers see this
        // as no connection.
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The catch turns platform failures, such as a SecurityException when the app lacks the
        // network-state permission, into no connection.
        try {
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
