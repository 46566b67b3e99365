/*
 * Holds the status int only; an unset code stays 0, which never equals 1.
 */
package cn.welbero.measurement_speed.util;

/**
 * Reply to moving farms into a group or setting farm photos; callers test code == 1.
 */
public class ApiSetGroupByFarm {

    private int code;

    public int getCode() {
        return code;
    }
}
