// Stand-in for the AMap search SDK's error type and result codes. Besides success, the stand-in
// reports bad query input and a missing or unreadable place list.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    public static final int CODE_AMAP_INVALID_PARAMS = 1801;
    public static final int CODE_AMAP_PLACES_UNAVAILABLE = 1802;

    private final int errorCode;

    public AMapException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
