/*
 * Reply model holding only an int status code, without any list data.
 */
package cn.welbero.measurement_speed.util;

public class ApiOperationListMonthSubsoiling {

    private int code;

    public int getCode() {
        return code;
    }
}
