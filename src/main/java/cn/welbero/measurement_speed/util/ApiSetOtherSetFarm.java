/*
 * Holds the status int only; an unset code stays 0, which never equals 1.
 */
package cn.welbero.measurement_speed.util;

/**
 * Reply to saving a shared plot as the user's own; callers test code == 1.
 */
public class ApiSetOtherSetFarm {

    private int code;

    public int getCode() {
        return code;
    }
}
