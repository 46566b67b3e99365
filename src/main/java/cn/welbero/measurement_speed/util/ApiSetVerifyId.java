/*
 * Reply model holding only an int status code, 0 when unset.
 */
package cn.welbero.measurement_speed.util;

public class ApiSetVerifyId {

    private int code;

    public int getCode() {
        return code;
    }
}
