/*
 * Reply model with only an int status code, 0 if never set.
 */
package cn.welbero.measurement_speed.util;

public class ApiGetVideoLike {

    private int code;

    public int getCode() {
        return code;
    }
}
