/*
 * Reply model holding only an int status code, which stays 0 if unset.
 */
package cn.welbero.measurement_speed.util;

public class ApiGetName {

    private int code;

    public int getCode() {
        return code;
    }
}
