/*
 * Nests the address String one level down, so callers go getData().getAddress() and must check
 * data for null first.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;

/**
 * Address looked up for a coordinate.
 */
public class ApiGetFarmAddress {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String address;

        public String getAddress() {
            return address;
        }
    }
}
