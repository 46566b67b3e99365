/*
 * Reads device, network and app facts from Android system services and Build, turning absent
 * services, nulls and caught exceptions into an empty string or -1 so callers get a value in those
 * cases.
 */
package com.elravo.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device and app facts sent with every request.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    @NonNull
    public static String getIsp(@NonNull Context context) {
        // getSystemService can return null when the service is absent; the result is then empty.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Any RuntimeException from the telephony call also yields an empty string.
            return tm == null ? "" : String.valueOf(tm.getNetworkOperatorName());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * mcc and mnc of the registered network, e.g. "46000".
     */
    @NonNull
    public static String getMccMnc(@NonNull Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // The first three digits are the MCC and the rest the MNC, per the mobile network code
            // standard.
            return tm == null ? "" : String.valueOf(tm.getNetworkOperator());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * "width*height" in pixels.
     */
    @NonNull
    public static String getResolution(@NonNull Context context) {
        // Example: a display of 1080 by 2340 pixels gives 1080*2340.
        return getScreenWidth(context) + "*" + getScreenHeight(context);
    }

    public static int getScreenWidth(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * Hardware address of wlan0 as "aa:bb:..", empty when the system hides it.
     */
    @NonNull
    public static String getMac() {
        // Socket errors, or a null interface list that makes Collections.list throw, are caught
        // and give an empty string.
        try {
            // Only the interface named wlan0, in any case, is considered; with none, the loop ends
            // and the method returns empty.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] address = ni.getHardwareAddress();
                if (address == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Masking with 0xff turns a negative byte such as -86 into 170, printed as aa,
                    // so every byte gives two lowercase hex digits.
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * The advertising id needs the vendor's ad id service, which the app doesn't carry: empty.
     */
    @NonNull
    public static String getGaid() {
        return "";
    }

    /**
     * Ads can be tracked only with an advertising id.
     */
    public static boolean getTrcEnable() {
        // With getGaid returning an empty string, this returns false in every case.
        return StringUtils.isNotEmpty(getGaid());
    }

    @NonNull
    public static String getAndroidId(@NonNull Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure can return null when no id is set; an empty string is returned instead.
        return id == null ? "" : id;
    }

    @NonNull
    public static String getVersionName(@NonNull Context context) {
        // Looks up the app's own package with flags 0; a missing PackageInfo or versionName both
        // give an empty string.
        PackageInfo info = PackageInfoUtil.getPackageInfo(context.getPackageName(), 0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static long getVersionCode(@NonNull Context context) {
        PackageInfo info = PackageInfoUtil.getPackageInfo(context.getPackageName(), 0);
        // -1 marks an unknown version; getLongVersionCode puts versionCodeMajor in the upper 32
        // bits and versionCode in the lower.
        return info == null ? -1 : info.getLongVersionCode();
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    // The three device parts hashed into a locally made user id.
    public static String getPart1() {
        return Build.BRAND;
    }

    public static String getPart2() {
        return Build.MODEL;
    }

    public static String getPart3() {
        return Build.FINGERPRINT;
    }
}
