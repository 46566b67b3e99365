/*
 * An ad error is a top-level code, a sub-code and a message. The static constants are shared
 * instances for the common cases. Callers add detail with appendMessage, which returns a copy.
 * Only the sub-code can change after construction.
 */
package com.elravo.api;

import androidx.annotation.NonNull;

/**
 * 广告加载错误：错误码、子错误码和描述
 */
public final class AdError {

    /**
     * The constants are single shared objects, so every caller that returns one hands out the same
     * instance.
     */
    public static final AdError UNKNOWN = new AdError(1000, -1, "unknown error");
    /**
     * Sub-code 10008 marks a plain no-fill, which the fetch strategies report apart from errors.
     */
    public static final AdError NO_FILL = new AdError(1001, 10008, "no fill");
    /**
     * Code 1002 is also the code of the mediation checks, whose sub-codes 10015 to 10019 tell
     * which check failed.
     */
    public static final AdError CONFIG_ERROR = new AdError(1002, -1, "slot config error");
    public static final AdError TIMEOUT = new AdError(1003, -1, "timeout");
    public static final AdError INTERNAL_ERROR = new AdError(1004, -1, "internal error");
    public static final AdError SDK_NOT_INIT = new AdError(1005, -1, "sdk not initialized");
    public static final AdError TASK_REPEAT = new AdError(1006, -1, "same task already waiting");
    public static final AdError CACHE_ERROR = new AdError(1007, -1, "no ad in cache pool");
    public static final AdError CACHE_POOL_FULL = new AdError(1008, -1, "cache pool full");
    public static final AdError BIDDING_ERROR = new AdError(1009, -1, "bidding error");
    public static final AdError BIDDING_NODE_TIMEOUT = new AdError(1010, -1, "bidding node timeout");

    private final int errorCode;
    /**
     * Not final: setErrorSubCode on a shared constant changes the sub-code for every holder of
     * that constant.
     */
    private int errorSubCode;
    @NonNull
    private final String errorMessage;

    /**
     * Sub-code -1 and an empty message.
     */
    public AdError(int errorCode) {
        this(errorCode, -1, "");
    }

    private AdError(int errorCode, int errorSubCode, @NonNull String errorMessage) {
        this.errorCode = errorCode;
        this.errorSubCode = errorSubCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getErrorSubCode() {
        return errorSubCode;
    }

    public void setErrorSubCode(int errorSubCode) {
        this.errorSubCode = errorSubCode;
    }

    @NonNull
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns a new error, so the shared constants keep their message.
     */
    @NonNull
    public AdError appendMessage(String message) {
        // For example NO_FILL.appendMessage(" (3 empty)") gives code 1001, sub-code 10008 and
        // message "no fill (3 empty)".
        return new AdError(errorCode, errorSubCode, errorMessage + message);
    }

    @Override
    public String toString() {
        // For example UNKNOWN prints as AdError{code=1000, subCode=-1, message=unknown error}.
        return "AdError{code=" + errorCode + ", subCode=" + errorSubCode + ", message=" + errorMessage + "}";
    }
}
