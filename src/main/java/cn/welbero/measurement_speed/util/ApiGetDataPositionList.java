/*
 * Wraps an int code and a list of position points; compared with the harvest and subsoiling lists
 * it drops angle and adds a time string per point. Every field is a String, so callers parse
 * numbers and times themselves.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

public class ApiGetDataPositionList {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String longitude;
        private String latitude;
        private String speed;
        private String accuracy;
        private String bearing;
        private String satellites;
        private String working_status;
        /**
         * The only time value per point; points keep whatever order the list holds, since nothing
         * here sorts them.
         */
        private String time;

        public String getLongitude() {
            return longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getSpeed() {
            return speed;
        }

        public String getAccuracy() {
            return accuracy;
        }

        public String getBearing() {
            return bearing;
        }

        public String getSatellites() {
            return satellites;
        }

        public String getWorking_status() {
            return working_status;
        }

        public String getTime() {
            return time;
        }
    }
}
