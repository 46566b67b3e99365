/*
 * Holds an int code and a list of warnings, each with an int eventType and severity and text for
 * title, effective period and description.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

public class ApiGetEarlyWarning {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private int eventType;
        /**
         * A plain int with no range check here; an unset value reads as 0.
         */
        private int severity;
        private String title;
        private String effective;
        private String description;

        public int getEventType() {
            return eventType;
        }

        public int getSeverity() {
            return severity;
        }

        public String getTitle() {
            return title;
        }

        public String getEffective() {
            return effective;
        }

        public String getDescription() {
            return description;
        }
    }
}
