package cn.welbero.measurement_speed.util;

public class ApiGetInsurance {

    private int code;

    public int getCode() {
        return code;
    }
}
