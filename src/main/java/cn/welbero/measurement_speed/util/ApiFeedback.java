/*
 * Holds only the integer status code of a server reply, which stays 0 when never set.
 */
package cn.welbero.measurement_speed.util;

public class ApiFeedback {

    private int code;

    public int getCode() {
        return code;
    }
}
