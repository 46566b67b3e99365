/*
 * Holds the status int only; it stays 0 if never set, which never equals 1.
 */
package cn.welbero.measurement_speed.util;

/**
 * The reply to a plot's new boundary: code 1 when it was saved.
 */
public class ApiSetFarmPoints {

    private int code;

    public int getCode() {
        return code;
    }
}
