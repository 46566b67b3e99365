/*
 * Collects device and process identifiers through layered fallbacks, returning null, an empty
 * string or "unknown" instead of throwing when a source fails. The only static state is the MAC
 * cache pair. getMacAddress fills it on its first call whether or not the lookup succeeds, and
 * later cached calls read it back. md5 and bytesToHex both render bytes as two hex digits each.
 */
package com.elravo.adn.huichuan.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.List;

public final class DeviceIds {

    @Nullable
    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            // ignore
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        String deviceId = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (tm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    deviceId = tm.getImei();
                } else {
                    deviceId = tm.getDeviceId();
                }
            }
        } catch (Throwable e) {
            // ignore
        }
        return deviceId;
    }

    private static String getVersionName(Context context){
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
        } catch (Throwable e) {
            // ignore
        }
        return null;
    }

    /**
     * Resolves the current process name in three steps. First it takes the running-process entry
     * whose pid matches. Next it reads the first line of /proc/<pid>/cmdline. Last it uses the
     * application's declared processName, or the package name if that is empty. If every step
     * yields nothing, it returns "unknown".
     */
    private static String getProcessName(Context context) {
        String processName = null;
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (int i = 0; list != null && i < list.size(); ++i) {
            ActivityManager.RunningAppProcessInfo procInfo = list.get(i);
            if (procInfo != null && procInfo.pid == pid) {
                processName = procInfo.processName;
                break;
            }
        }

        if (TextUtils.isEmpty(processName)) {
            try {
                BufferedReader cmdlineReader = new BufferedReader(
                        new InputStreamReader(new FileInputStream("/proc/" + pid + "/cmdline"), "iso-8859-1"));
                processName = cmdlineReader.readLine();
            } catch (Throwable e) {
                // ignore
            }
        }

        if (TextUtils.isEmpty(processName)) {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null) {
                processName = TextUtils.isEmpty(applicationInfo.processName) ? context.getPackageName() : applicationInfo.processName;
            }
        }

        return TextUtils.isEmpty(processName) ? "unknown" : processName;
    }

    /**
     * Set in the finally block of getMacAddress, so even a failed or early-returning lookup marks
     * the cache as filled, with an empty string.
     */
    private static boolean macCached = false;
    private static String macAddressCache = "";

    /**
     * With useCache true, every call after the first returns the first result, including an empty
     * one left by a failure. Passing false re-reads the interfaces and refreshes the cache.
     */
    private static String getMacAddress(boolean useCache) {
        String macAddr = "";
        if (macCached && useCache) {
            return macAddressCache;
        }
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return macAddr;
            }

            // The interface name comes from the hidden SystemProperties.get, called through
            // reflection, and defaults to "wlan0" when the property is unset.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getMethod("get", String.class, String.class);
            // get wlan interface
            String wiFiInterface = (String) method.invoke(null, "wifi.interface", "wlan0");

            while (interfaces.hasMoreElements()) {
                NetworkInterface netInterface = interfaces.nextElement();
                byte[] mac = netInterface.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                // Only the interface whose name matches (ignoring case) and has a non-empty
                // hardware address is formatted.
                if (!wiFiInterface.equalsIgnoreCase(netInterface.getName())) {
                    continue;
                }
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Each byte becomes two uppercase hex digits plus a colon, and the final colon
                    // is removed, so bytes 0A 1B C2 give "0A:1B:C2".
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                macAddr = buf.toString();
                if (!TextUtils.isEmpty(macAddr)) {
                    break;
                }
            }
        } catch (Throwable e) {
            AdLogger.error("MixedAdSDK", "get mac address error");
        } finally {
            macCached = true;
            macAddressCache = macAddr;
        }
        return macAddr;
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the UTF-8 bytes, or null for null or empty
     * input.
     */
    public static String md5(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        try {
            byte[] bytes = s.getBytes(Charset.forName("UTF-8"));
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(bytes);
            bytes = digest.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF keeps negative bytes positive, and single-digit results get a
                // leading zero, so byte 0x0A becomes "0a".
                String tmp = Integer.toHexString(0xFF & b);
                if (tmp.length() == 1) {
                    sb.append("0");
                }
                sb.append(tmp);
                sb.append("");
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Appends splitter after every byte, including the last, so {0x0A, 0xFF} with ":" and
     * upperCase true gives "0A:FF:".
     */
    private static String bytesToHex(byte[] bytes, String splitter, boolean upperCase) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            String tmp = Integer.toHexString(0xFF & b);
            if (upperCase) {
                tmp = tmp.toUpperCase();
            }
            if (tmp.length() == 1) {
                sb.append("0");
            }
            sb.append(tmp);
            sb.append(splitter);
        }
        return sb.toString();
    }
}
