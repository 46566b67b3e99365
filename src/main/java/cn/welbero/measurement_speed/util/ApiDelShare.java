/*
 * Carries nothing but the reply's status code.
 */
package cn.welbero.measurement_speed.util;

/**
 * Reply to deleting a share; callers test code == 1.
 */
public class ApiDelShare {

    private int code;

    public int getCode() {
        return code;
    }
}
