/*
 * Holds the status int only; it stays 0 if never set, never matching 1.
 */
package cn.welbero.measurement_speed.util;

/**
 * Reply to saving a farm group; callers test code == 1.
 */
public class ApiSetFarmGroup {

    private int code;

    public int getCode() {
        return code;
    }
}
