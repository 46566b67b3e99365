/*
 * Holds only an int status code, which defaults to 0 if never set.
 */
package cn.welbero.measurement_speed.util;

/**
 * Reply to recording a share opened from a link; the code is read but not acted on.
 */
public class ApiSaveOtherShare {

    private int code;

    public int getCode() {
        return code;
    }
}
