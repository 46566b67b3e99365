/*
 * Carries only a String status code, which is null until set.
 */
package cn.welbero.measurement_speed.util;

/**
 * Here code is a String, compared with equals("1") and the like, not an int.
 */
public class ApiGetCode {

    private String code;

    public String getCode() {
        return code;
    }
}
