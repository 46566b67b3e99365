/*
 * Reply model with a single int status code, defaulting to 0.
 */
package cn.welbero.measurement_speed.util;

public class ApiSetApiTrack {

    private int code;

    public int getCode() {
        return code;
    }
}
