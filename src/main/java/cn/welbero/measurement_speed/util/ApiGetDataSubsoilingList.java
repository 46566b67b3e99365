/*
 * Carries an int code and a list of subsoiling track points with the same String fields as
 * ApiGetDataHarvestList, angle and working_status included. Nothing here converts or checks
 * values, so an empty string reaches the caller unchanged.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

public class ApiGetDataSubsoilingList {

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
        /**
         * angle appears only in this list and the harvest list; it is text like the rest and needs
         * parsing before use.
         */
        private String angle;
        private String working_status;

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

        public String getAngle() {
            return angle;
        }

        public String getWorking_status() {
            return working_status;
        }
    }
}
