package cn.welbero.measurement_speed.util;

public class ApiGetUserBankInfo {

    private int code;

    public int getCode() {
        return code;
    }
}
