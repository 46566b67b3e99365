/*
 * Holds just an int status code, which stays 0 if never set.
 */
package cn.welbero.measurement_speed.util;

public class ApiSetMac {

    private int code;

    public int getCode() {
        return code;
    }
}
