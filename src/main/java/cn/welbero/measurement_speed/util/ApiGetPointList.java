/*
 * Models a list reply of point entries, each a name, value and date held as strings, plus an int
 * status code.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

public class ApiGetPointList {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String name;
        /**
         * Kept as text; nothing here parses it.
         */
        private String value;
        private String date;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public String getDate() {
            return date;
        }
    }
}
