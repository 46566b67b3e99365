/*
 * Holds a String status code, so a missing code is null, not 0.
 */
package cn.welbero.measurement_speed.util;

/**
 * Reply to editing a farm. code is a String here, compared with equals("1").
 */
public class ApiSetFarmInfo {

    private String code;

    public String getCode() {
        return code;
    }
}
