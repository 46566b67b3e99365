/*
 * Detects whether the device screen has a cutout and lays windows out into it. Detection probes
 * vendor system hooks through reflection and package features. isCutoutScreen runs
 * detectCutoutState once and caches the answer in cachedState; the probes that match also record
 * in notchType which one hit. applyCutoutMode and isNotchHeightMatch call isCutoutScreen first so
 * that notchType is filled in before they read it. On Android 9 and later the platform cutout mode
 * is set; below that, only TYPE_MIUI and TYPE_FLYME lead to any change.
 */
package com.elravo.adn.huichuan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elravo.adn.huichuan.api.AdConfig;
import com.elravo.adn.huichuan.utils.log.AdLog;

import java.lang.reflect.Method;

/**
 * 刘海屏的手机适配
 */
public final class CutoutScreenManager {
    private static final String TAG = "CutoutScreenManager";
    /**
     * 未知机型
     */
    private static final int TYPE_UNKNOWN = -1;
    /**
     * 非刘海屏手机
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_MIUI = 1;

    /**
     * 默认类型
     */
    private static final int TYPE_DEFAULT = 1;
    /**
     * 魅族刘海屏手机
     */
    private static final int TYPE_FLYME = 2;
    /**
     * OPPO刘海屏手机
     */
    private static final int TYPE_OPPO = 3;
    private static final int NOTCH_HEIGHT_A = 2200;
    private static final int NOTCH_HEIGHT_B = 1467;
    private static final int FLAG_CUTOUT = 0x00000080;
    /**
     * 是否配置有刘海屏
     */
    private static int cachedState = 0;
    /**
     * 检测到的刘海屏机型
     */
    private static int notchType = TYPE_UNKNOWN;


    public static boolean isCutoutScreen(Context context) {
        if (cachedState == 0) {
            cachedState =
                    detectCutoutState(context);
        }
        return cachedState == 1;
    }

    /**
     * Probes run in this order and stop at the first true one, so notchType reflects the first
     * match only; a null context makes just the first two return false, while the rest do not use
     * it.
     */
    private static int detectCutoutState(Context context) {
        if (isOppoNotch(context)
                || isHuaweiNotch(context)//华为
                || isFtNotch()
                || isMiuiNotch()//小米
                || isFlymeNotch()
                || isOnePlus6T() //适配一加 6代 全面屏手机
        ) {
            return 1;
        } else {
            return -1;
        }
    }

    private static boolean isOppoNotch(Context context) {
        if (context == null) {
            return false;
        }
        boolean ret = false;
        try {
            ret = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            if (ret) {
                notchType = TYPE_OPPO;
            }
        } catch (Exception e) {
        }
        return ret;
    }


    private static boolean isHuaweiNotch(Context context) {
        if (context == null) {
            return false;
        }
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (Boolean) hasNotchInScreen.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            if (AdConfig.debug) {
                AdLog.log(TAG);
            }
        } catch (NoSuchMethodException e) {
            if (AdConfig.debug) {
                AdLog.log(TAG);
            }
        } catch (Throwable e) {
            if (AdConfig.debug) {
                AdLog.log(TAG);
            }
        }
        return ret;
    }

    private static boolean isOnePlus6T() {
        return TextUtils.equals(Build.MODEL, "ONEPLUS A6010")
                && TextUtils.equals(Build.DEVICE, "OnePlus6T");
    }

    /**
     * 是否是小米刘海屏手机
     */
    private static boolean isMiuiNotch() {
        try {
            // Reads the property through the hidden SystemProperties.getInt with 0 as default, so
            // only a stored value of exactly 1 counts as a cutout.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getInt = systemProperties.getMethod("getInt", String.class, int.class);
            int isNotch = (int) getInt.invoke(systemProperties, "ro.miui.notch", 0);
            if (isNotch == 1) {
                notchType = TYPE_MIUI;
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }


    private static boolean isNotchHeightMatch(Context context) {
        // Forces detection so notchType is set; true only for TYPE_OPPO with a height equal to one
        // of the two constants, e.g. 2200 matches and 2201 does not.
        isCutoutScreen(context);
        int height = ThreadUtils2.getScreenHeight(context);
        return notchType == TYPE_OPPO && (height == NOTCH_HEIGHT_A || height == NOTCH_HEIGHT_B);
    }

    /**
     * 通过FtFeature判断是否为刘海屏
     */
    private static boolean isFtNotch() {
        boolean value = false;
        try {
            Class<?> ftFeature = Class.forName("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            // isFeatureSupport is invoked on a fresh instance; a result that is not a Boolean
            // leaves value false.
            Object object = ftFeature.newInstance();
            Object res = method.invoke(object, 0x00000020);
            if (res instanceof Boolean) {
                value = (boolean) res;
            }
        } catch (Throwable e) {
        }
        return value;
    }

    /**
     * 是否是魅族刘海屏
     */
    private static boolean isFlymeNotch() {
        boolean ret = false;
        try {
            // A null field value fails on unboxing and, like a missing class or field, is caught
            // and reported as no cutout.
            ret = (Boolean) Class.forName("flyme.config.FlymeFeature")
                    .getDeclaredField("IS_FRINGE_DEVICE")
                    .get(null);
            if (ret) {
                notchType = TYPE_FLYME;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 设置Cutout模式
     */
    public static void applyCutoutMode(Activity activity) {
        Window window = activity.getWindow();
        // Writing the params back with setAttributes is what makes the window apply the
        // short-edges mode set on them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //android 9.0及以上专用
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        } else {//android 9.0以下，需要单独适配小米、魅族
            // Runs detection if it has not happened yet so notchType is current; a device found by
            // another probe matches neither branch and the window is left unchanged.
            isCutoutScreen(window.getContext());
            try {
                if (notchType == TYPE_MIUI) {
                    // If addExtraFlags is absent, the exception is swallowed and the window keeps
                    // its flags.
                    Method method = Window.class.getMethod("addExtraFlags", int.class);
                    method.invoke(window,
                            0x00000100 | 0x00000200 | 0x00000400);
                } else if (notchType == TYPE_FLYME) {
                    View decorView = window.getDecorView();
                    int systemUiVisibility = decorView.getSystemUiVisibility();
                    // ORs the flag into the existing bits so other system UI settings are kept.
                    decorView.setSystemUiVisibility(systemUiVisibility | FLAG_CUTOUT);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 设置Cutout模式
     */
    private static void applyCutoutMode(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        } else {
            isCutoutScreen(window.getContext());
            try {
                if (notchType == TYPE_MIUI) {
                    Method method = Window.class.getMethod("addExtraFlags", int.class);
                    method.invoke(window,
                            0x00000100 | 0x00000200 | 0x00000400);
                } else if (notchType == TYPE_FLYME) {
                    View decorView = window.getDecorView();
                    int systemUiVisibility = decorView.getSystemUiVisibility();
                    decorView.setSystemUiVisibility(systemUiVisibility | FLAG_CUTOUT);
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight() {
        // If the dimension name is not found, the identifier is 0 and getDimensionPixelSize throws
        // Resources.NotFoundException.
        Resources resources = Resources.getSystem();
        return resources.getDimensionPixelSize(resources
                .getIdentifier("status_bar_height", "dimen", "android"));
    }

    /**
     * flags中除刘海屏参数外没有其他位时返回刘海屏参数，否则返回0
     */
    private static int maskCutoutFlag(int flags) {
        // flags 0 also yields FLAG_CUTOUT, while FLAG_CUTOUT | 1 yields 0.
        if ((flags | FLAG_CUTOUT) == FLAG_CUTOUT) {
            return FLAG_CUTOUT;
        }
        return 0;
    }
}
