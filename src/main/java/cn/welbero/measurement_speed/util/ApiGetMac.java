/*
 * Nests a single mac String inside data, so readers go getData().getMac() after checking that data
 * is not null.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;

public class ApiGetMac {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String mac;

        public String getMac() {
            return mac;
        }
    }
}
