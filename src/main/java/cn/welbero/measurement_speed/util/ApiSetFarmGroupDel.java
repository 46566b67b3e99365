/*
 * Holds the status int only; an unset code is 0, so it never matches 1.
 */
package cn.welbero.measurement_speed.util;

/**
 * Reply to deleting a farm group; callers test code == 1.
 */
public class ApiSetFarmGroupDel {

    private int code;

    public int getCode() {
        return code;
    }
}
