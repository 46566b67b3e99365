/*
 * Reports app and device attributes, read through the context held by AdConfig or from the Build
 * constants. Most getters cache their answer in static fields. Package name, model and IMEI are
 * recomputed while their cache is empty, whereas the CPU ABI and the DisplayList check are settled
 * on the first call. isDisplayListAvailable feeds getOsVersion and getSdkVersionString, which
 * substitute fixed fallback values when it reports false. None of this static state is
 * synchronized.
 */
package com.elravo.adn.huichuan.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.elravo.adn.huichuan.api.AdConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Device info.
 */
public final class DeviceInfo {

    /**
     * Cached host package name. It is empty when no context was available, which makes the next
     * call try again.
     */
    private static String packageName;

    private static final String FALLBACK_SDK_VERSION = "8";
    private static final String FALLBACK_OS_VERSION = "2.2.2";

    private static final int MIN_SDK_FOR_PROBE = 14;
    private static final int MIN_OS_MAJOR = 4;

    /**
     * Caches for isDisplayListAvailable. The availability flag starts true and is only ever
     * changed to false.
     */
    private static boolean displayListChecked = false;
    private static boolean displayListAvailable = true;

    /**
     * Once cpuAbiResolved is set, getCpuAbi returns cpuAbi as is, even if it ended up empty.
     */
    private static boolean cpuAbiResolved = false;
    private static String cpuAbi = "";
    private static String deviceModel;
    private static String deviceId;

    /**
     * 获取app 包名
     */
    public static String getPackageName() {
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }
        final Context context = AdConfig.getContext();
        if (context == null) {
            packageName = "";
        } else {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {
        if (!TextUtils.isEmpty(deviceModel)) {
            return deviceModel;
        }
        try {
            // Brand and model are URL-encoded and joined by '-', so brand "Acme" with model "X 1"
            // gives "Acme-X+1".
            deviceModel = URLEncoder.encode(Build.BRAND, "UTF-8") + '-' + URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // ignore
        }
        return deviceModel;
    }

    /**
     * 获取运营商名称
     */
    public static String getOperatorName() {
        // Returns "Unknown" when there is no context, when READ_PHONE_STATE is missing, or when
        // neither the subscriber ID nor the network operator yields a value.
        String operator = null;
        TelephonyManager manager;
        final Context context = AdConfig.getContext();
        if (context == null) {
            return "Unknown";
        }
        manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "Unknown";
            }
            // The subscriber ID is tried first; only its leading five MCC+MNC digits are kept for
            // the switch, and an unmatched value is appended after "Other-".
            operator = manager.getSubscriberId();
            if (operator != null && operator.length() > 5) {
                operator = operator.substring(0, 5);
            }
        } catch (Exception e) {
            if (AdConfig.debug) {
            }
            // A failing subscriber lookup, including one on a null telephony manager, falls
            // through to the network operator below.
            operator = "";
        }
        if (TextUtils.isEmpty(operator)) {
            try {
                // The network operator string is used whole, without the five-character cut
                // applied to the subscriber ID.
                operator = manager.getNetworkOperator();
            } catch (Exception e) {
                if (AdConfig.debug) {

                }
            }
        }
        if (TextUtils.isEmpty(operator)) {
            return "Unknown";
        }
        String opName = "Other-";
        // "46000" maps to "ChinaMobile", while a code outside the listed groups, such as "31026",
        // gives "Other-31026".
        switch (operator) {
            case "46001":
            case "46006":
            case "46009":
                opName = "ChinaUnicom";
                break;
            case "46000":
            case "46002":
            case "46004":
            case "46007":
                opName = "ChinaMobile";
                break;
            case "46003":
            case "46005":
            case "46011":
                opName = "ChinaTietong";
                break;
            default:
                opName += operator;
        }

        return opName;
    }

    /**
     * 获取 IMEI
     */
    public static String getImei() {
        // Only a non-empty ID is cached. The "" stored for a missing context or permission is
        // recomputed on the next call. An exception from getDeviceId leaves the previous value,
        // initially null, to be returned.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        final Context context = AdConfig.getContext();
        if (context == null) {
            deviceId = "";
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                deviceId = "";
                return "";
            }
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            if (AdConfig.debug) {
            }
        }
        return deviceId;
    }

    /**
     * Get android os version.
     */
    public static String getOsVersion() {
        String version = Build.VERSION.RELEASE;
        if (version != null && version.length() > 0) {
            // Only the first character is read, so "9" gives 9 while "12" gives 1. Releases from
            // 10 onward therefore never reach the fallback branch.
            int majorVersion = Character.getNumericValue(version.trim().charAt(0));
            if (majorVersion >= MIN_OS_MAJOR && !isDisplayListAvailable()) {
                // Fallback answer when DisplayList is unavailable.
                return FALLBACK_OS_VERSION;
            }
        }

        // A null release string becomes "".
        return version != null ? version : "";
    }

    /**
     * Get cpu abi(cpu architecture). Falls back to the os.arch property if getprop gives nothing.
     */
    public static String getCpuAbi() {
        if(cpuAbiResolved){
            return cpuAbi;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        // The getprop probe runs for SDK levels below 14 or above 16 (JELLY_BEAN). On levels 14 to
        // 16 only the os.arch fallback applies.
        if (sdkInt < MIN_SDK_FOR_PROBE || sdkInt > Build.VERSION_CODES.JELLY_BEAN) {
            BufferedReader reader = null;
            try {
                Process probe = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
                reader = new BufferedReader(new InputStreamReader(probe.getInputStream()));
                String line = reader.readLine();
                // "x86" is checked first, so an "x86_64" value also maps to "x86". Output matching
                // none of the three leaves cpuAbi empty.
                if (line != null && line.contains("x86")) {
                    cpuAbi = "x86";
                } else if (line != null && line.contains("armeabi-v7a")) {
                    cpuAbi = "armv7";
                } else if(line != null && line.contains("arm64-v8a")) {
                    cpuAbi = "arm64-v8a";
                }
            } catch (Throwable e) {
                // Ignore
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
        if (TextUtils.isEmpty(cpuAbi)) {
            try {
                // os.arch is lowercased and kept as is, except that any value containing "i686"
                // becomes "x86".
                String abi = System.getProperty("os.arch").toLowerCase();
                cpuAbi = abi;
                if (abi != null && abi.contains("i686")) {
                    cpuAbi = "x86";
                }
            } catch (Throwable e) {
                // Ignore
            }
        }
        cpuAbi = cpuAbi == null ? "" : cpuAbi;
        // Marked resolved even when both sources failed, so an empty result is kept for the life
        // of the process.
        cpuAbiResolved = true;
        return cpuAbi;
    }

    /**
     * 获取 Android SDK 版本
     */
    private static String getSdkVersionString() {
        int sdkInt = Build.VERSION.SDK_INT;
        // Below SDK 14 the real level is always returned. At 14 or above, it is replaced by "8"
        // when isDisplayListAvailable is false.
        if (sdkInt < MIN_SDK_FOR_PROBE || isDisplayListAvailable()) {
            return String.valueOf(sdkInt);
        }
        // Fallback answer when DisplayList is unavailable.
        return FALLBACK_SDK_VERSION;
    }

    /**
     * Whether DisplayList is available.
     */
    private static boolean isDisplayListAvailable() {
        if (displayListChecked) {
            return displayListAvailable;
        }

        // Uses the same first-character reading as getOsVersion, so release "12" counts as major
        // version 1 and marks DisplayList unavailable.
        int majorVersion = Character.getNumericValue(Build.VERSION.RELEASE.trim().charAt(0));
        if (majorVersion < MIN_OS_MAJOR || Build.VERSION.SDK_INT < MIN_SDK_FOR_PROBE) {
            displayListAvailable = false;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            boolean classFound = false;
            try{
                Class.forName("android.view.DisplayList");
                classFound = true;
            } catch (Throwable e) {
                // Ignore
            }

            if(!classFound){
                displayListAvailable = false;
            }
        }

        displayListChecked = true;
        return displayListAvailable;
    }

    /**
     * get version code
     */
    public static int getVersionCode(@NonNull Context context) {
        // -1 is returned when the package lookup fails.
        int versionCode = -1;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionCode;
    }
}
