/*
 * Lists the load errors as constants with a fixed code and message. The thousands digit groups
 * them: 1xxx bad slot input, 2xxx HTTP, 3xxx missing response data, 4xxx playback.
 */
package com.elravo.adn.huichuan.constant;

/**
 * Errors of an ad load, each with its code and message as reported to the listeners.
 */
public enum AdErrorCode {
    AD_HCADSLOT_IS_NULL(1001, "ad slot is null"),
    AD_SLOTID_IS_EMPTY(1002, "slot id is empty"),
    AD_HTTP_PROTOCOL_ERROR(2001, "http protocol error"),
    AD_HTTP_PROTOCOL_TIMEOUT(2002, "http protocol timeout"),
    AD_RESPONSE_DATA_NULL(3001, "response data is null"),
    AD_RESPONSE_DATA_SLOTADLIST_NULL(3002, "response has no slot ads"),
    AD_RESPONSE_DATA_SLOTAD_NULL(3003, "response has no ads for the slot"),
    AD_RESPONSE_DATA_ADLIST_NULL(3004, "slot ad list is empty"),
    AD_PLAY_ERROR(4001, "video play error");

    /**
     * Codes are unique, so the code alone identifies the constant.
     */
    public final int code;
    public final String message;

    AdErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
