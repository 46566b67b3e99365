/*
 * Models the farms contained in one share: a status code and a list of DataBean, each a farm with
 * its outline. It mirrors ApiGetMapFarms.DataBean but has no id, colour or owner fields and adds
 * remarks, so the two cannot stand in for each other.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

/**
 * The farms of one share, with outline points. area_num and perimeter are numeric
 * strings; crop and year may be null.
 */
public class ApiGetShareDetails {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Serializable along with PointsBean, so a farm and its outline can be passed on as one
     * object.
     */
    public static class DataBean implements Serializable {

        private String name;
        private String address;
        private String area_num;
        private String perimeter;
        private String farm_group_name;
        private String crop;
        private String year;
        private String remarks;
        private List<String> photo;
        /**
         * Vertices in list order; null if never set, and no count or closure check is made.
         */
        private List<PointsBean> points;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getArea_num() {
            return area_num;
        }

        public String getPerimeter() {
            return perimeter;
        }

        public String getFarm_group_name() {
            return farm_group_name;
        }

        public String getCrop() {
            return crop;
        }

        public String getYear() {
            return year;
        }

        public String getRemarks() {
            return remarks;
        }

        public List<String> getPhoto() {
            return photo;
        }

        public List<PointsBean> getPoints() {
            return points;
        }

        /**
         * Its own vertex type, distinct from ApiGetMapFarms.DataBean.PointsBean despite having the
         * same fields.
         */
        public static class PointsBean implements Serializable {

            private double latitude;
            private double longitude;

            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }
        }
    }
}
