/*
 * Models a weather alarm list reply: an int status code and one DataBean per alarm, with its type
 * name, level name and published text.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

public class ApiGetWeatherAlarm {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String type_name;
        private String level_name;
        /**
         * Free text taken as is; nothing here trims or formats it.
         */
        private String publish_content;

        public String getType_name() {
            return type_name;
        }

        public String getLevel_name() {
            return level_name;
        }

        public String getPublish_content() {
            return publish_content;
        }
    }
}
