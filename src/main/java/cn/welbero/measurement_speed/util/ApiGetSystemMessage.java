/*
 * Models the system message list: an int status code and a list of DataBean messages, each with
 * name, value, date and id strings.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

public class ApiGetSystemMessage {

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
        private String value;
        private String date;
        private String id;

        /**
         * The only constructor, so DataBean has no no-argument constructor; it lets code build a
         * message locally from all four strings, with no checks on the values.
         */
        public DataBean(String name, String value, String date, String id) {
            this.name = name;
            this.value = value;
            this.date = date;
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public String getDate() {
            return date;
        }

        public String getId() {
            return id;
        }
    }
}
