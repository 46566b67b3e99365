/*
 * Holds a subsoiling measurement result: an int code and a DataBean with the same six String
 * measurements as ApiGetPositionData, plus angle. Values are stored and returned exactly as set,
 * with no parsing, unit handling or range checks.
 */
package cn.welbero.measurement_speed.util;

public class ApiGetSubsoilingData {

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
     * Does not implement Serializable, so Java serialization of this bean throws
     * NotSerializableException. Because it is static nested, it can be built without an
     * ApiGetSubsoilingData instance.
     */
    public static class DataBean {

        private String accuracy;
        private String speed;
        private String satellites;
        private String area;
        private String distance;
        private String efficiency;
        /**
         * angle is text like the other measurements. Double.parseDouble("12.5") gives 12.5; an
         * empty value makes it throw NumberFormatException and a null value makes it throw
         * NullPointerException.
         */
        private String angle;

        public String getAccuracy() {
            return accuracy;
        }

        public String getAngle() {
            return angle;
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

        public void setAngle(String angle) {
            this.angle = angle;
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
