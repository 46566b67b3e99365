// Stand-in for the AliPlayer SDK's error report: carries a message; the app reads nothing from it.
package com.aliyun.player.bean;

/**
 * Offers no getCode or getMsg, which the SDK's ErrorInfo has.
 */
public class ErrorInfo {
    private final String msg;

    public ErrorInfo(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return msg;
    }
}
