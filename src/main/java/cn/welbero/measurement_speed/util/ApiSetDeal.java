/*
 * Holds only an int status code; an unset code reads 0.
 */
package cn.welbero.measurement_speed.util;

public class ApiSetDeal {

    private int code;

    public int getCode() {
        return code;
    }
}
