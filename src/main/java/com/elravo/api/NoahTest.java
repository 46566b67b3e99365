/*
 * Static switches that forward to DebugLogUtil to turn on all or core logging and to save the
 * logs; it holds no state of its own.
 */
package com.elravo.api;

import com.elravo.sdk.util.DebugLogUtil;

/**
 * 测试工具类，提供日志开关等功能
 */
public class NoahTest {

    /**
     * 打开所有log开关
     */
    public static void openAllLog() {
        DebugLogUtil.enableAllLog();
    }

    /**
     * 打开核心log开关
     */
    public static void openCoreLog() {
        DebugLogUtil.enableCoreLog();
    }

    /**
     * 保存log
     */
    public static void saveLog() {
        DebugLogUtil.saveLogs();
    }
}
