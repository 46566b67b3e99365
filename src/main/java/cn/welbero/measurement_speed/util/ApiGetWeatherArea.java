/*
 * Models a reply whose only payload is an id string inside a single DataBean, next to an int
 * status code that defaults to 0.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;

public class ApiGetWeatherArea {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String id;

        public String getId() {
            return id;
        }
    }
}
