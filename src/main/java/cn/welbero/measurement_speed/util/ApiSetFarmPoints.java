package cn.welbero.measurement_speed.util;

/**
 * No caller reads this reply yet; it keeps only the code.
 */
public class ApiSetFarmPoints {

    private int code;

    public int getCode() {
        return code;
    }
}
