/*
 * Models a monthly operation list: an int status code and one DataBean per entry, pairing a date
 * string with a total string.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

public class ApiOperationListMonth {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String date;
        /**
         * Text, so parse it before adding totals.
         */
        private String total;

        public String getDate() {
            return date;
        }

        public String getTotal() {
            return total;
        }
    }
}
