/*
 * Holds a position measurement result: an int code and a DataBean with accuracy, distance, speed,
 * satellites, area and efficiency, all as Strings. Each setter stores its value as given and each
 * getter returns it. No unit conversion, parsing or range check happens here.
 */
package cn.welbero.measurement_speed.util;

public class ApiGetPositionData {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Does not implement Serializable, so writing it through an ObjectOutputStream throws
     * NotSerializableException.
     */
    public static class DataBean {

        private String accuracy;
        private String distance;
        private String speed;
        /**
         * satellites is text like the other values, so a count comparison such as satellites >= 4
         * needs Integer.parseInt first.
         */
        private String satellites;
        private String area;
        private String efficiency;

        public String getAccuracy() {
            return accuracy;
        }

        public String getArea() {
            return area;
        }

        public String getDistance() {
            return distance;
        }

        public String getEfficiency() {
            return efficiency;
        }

        public String getSatellites() {
            return satellites;
        }

        public String getSpeed() {
            return speed;
        }

        public void setAccuracy(String accuracy) {
            this.accuracy = accuracy;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public void setEfficiency(String efficiency) {
            this.efficiency = efficiency;
        }

        public void setSatellites(String satellites) {
            this.satellites = satellites;
        }

        public void setSpeed(String speed) {
            this.speed = speed;
        }
    }
}
