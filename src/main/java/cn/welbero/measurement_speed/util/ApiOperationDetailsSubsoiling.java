/*
 * Holds an operation-detail response as plain data: a String code and one DataBean with eighteen
 * String fields and a positions list of lat/lng points, the same fields as ApiOperationDetailsBale
 * and ApiOperationDetailsHarvest. The types are all nested in this class. Each method only stores
 * or returns a field, with no checks or conversion. Numeric-looking values therefore stay text,
 * and anything never set is null.
 */
package cn.welbero.measurement_speed.util;

import java.util.List;

public class ApiOperationDetailsSubsoiling {

    /**
     * Null when never set; compare it with equals, since == on Strings tests identity.
     */
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Separate from the other detail DataBean types despite the matching fields, so a shared
     * helper cannot take all of them without copying or a common supertype. It is not
     * Serializable.
     */
    public static class DataBean {

        private String area;
        private String area_num;
        private String area_num_distance;
        private String area_num_dt;
        private String danjia;
        /**
         * Added, with standardarea, to the ApiOperationDetails layout; both are kept as text and
         * read back unchanged.
         */
        private String depth;
        private String hour;
        /**
         * One coordinate pair held directly, apart from the positions list; nothing ties it to any
         * entry there.
         */
        private String lat;
        private String lng;
        private String mode;
        private String scale;
        private String standardarea;
        private String start_end;
        private String sudu;
        private String workdistance;
        private String xiaoji;
        private String xiaolv;
        private String zuoyefangshi;
        /**
         * The setter keeps the caller's list and the getter returns the same object, so edits are
         * shared; it is null until set.
         */
        private List<PositionsBean> positions;

        public String getArea() {
            return area;
        }

        public String getArea_num() {
            return area_num;
        }

        public String getArea_num_distance() {
            return area_num_distance;
        }

        public String getArea_num_dt() {
            return area_num_dt;
        }

        public String getDanjia() {
            return danjia;
        }

        public String getDepth() {
            return depth;
        }

        public String getHour() {
            return hour;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public String getMode() {
            return mode;
        }

        /**
         * Returns the live list or null; callers should check for null before iterating.
         */
        public List<PositionsBean> getPositions() {
            return positions;
        }

        public String getScale() {
            return scale;
        }

        public String getStandardarea() {
            return standardarea;
        }

        public String getStart_end() {
            return start_end;
        }

        public String getSudu() {
            return sudu;
        }

        public String getWorkdistance() {
            return workdistance;
        }

        public String getXiaoji() {
            return xiaoji;
        }

        public String getXiaolv() {
            return xiaolv;
        }

        public String getZuoyefangshi() {
            return zuoyefangshi;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public void setArea_num(String area_num) {
            this.area_num = area_num;
        }

        public void setArea_num_distance(String area_num_distance) {
            this.area_num_distance = area_num_distance;
        }

        public void setArea_num_dt(String area_num_dt) {
            this.area_num_dt = area_num_dt;
        }

        public void setDanjia(String danjia) {
            this.danjia = danjia;
        }

        public void setDepth(String depth) {
            this.depth = depth;
        }

        public void setHour(String hour) {
            this.hour = hour;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public void setPositions(List<PositionsBean> positions) {
            this.positions = positions;
        }

        public void setScale(String scale) {
            this.scale = scale;
        }

        public void setStandardarea(String standardarea) {
            this.standardarea = standardarea;
        }

        public void setStart_end(String start_end) {
            this.start_end = start_end;
        }

        public void setSudu(String sudu) {
            this.sudu = sudu;
        }

        public void setWorkdistance(String workdistance) {
            this.workdistance = workdistance;
        }

        public void setXiaoji(String xiaoji) {
            this.xiaoji = xiaoji;
        }

        public void setXiaolv(String xiaolv) {
            this.xiaolv = xiaolv;
        }

        public void setZuoyefangshi(String zuoyefangshi) {
            this.zuoyefangshi = zuoyefangshi;
        }

        /**
         * One point with lat and lng as text, to be parsed by the caller, which must handle a null
         * or malformed value.
         */
        public static class PositionsBean {
            private String lat;
            private String lng;

            public String getLat() {
                return lat;
            }

            public String getLng() {
                return lng;
            }

            public void setLat(String lat) {
                this.lat = lat;
            }

            public void setLng(String lng) {
                this.lng = lng;
            }
        }
    }
}
