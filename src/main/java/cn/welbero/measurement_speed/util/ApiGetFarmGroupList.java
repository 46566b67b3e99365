/*
 * Carries an int code and a list of groups, each an id, name and color String.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

/**
 * List of farm groups. Callers also build entries themselves, e.g. the fixed "0"
 * ungrouped entry, and cache the list as JSON with keys id, name and color.
 */
public class ApiGetFarmGroupList {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String id;
        private String name;
        private String color;

        /**
         * The only way to set a row from code; all three values are stored as given, null
         * included, with no check.
         */
        public DataBean(String id, String name, String color) {
            this.id = id;
            this.name = name;
            this.color = color;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getColor() {
            return color;
        }
    }
}
