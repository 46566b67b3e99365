/*
 * Models the farm-map reply: a status code plus a list of farms, each carrying its own outline as
 * a list of latitude and longitude pairs. The classes have no setters or constructors, so their
 * fields hold defaults until something writes them directly, and callers only read them through
 * the getters.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

/**
 * Farms with their outline points, for drawing on the map. area_num and perimeter are
 * numeric strings; crop, year and farm_color may be null.
 */
public class ApiGetMapFarms {

    /**
     * An int, so it stays 0 if never set, unlike the String codes of ApiSetFarmInfo and
     * ApiSetImage.
     */
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Serializable so a whole farm, outline included, can be handed on as one object, which also
     * needs PointsBean to be Serializable.
     */
    public static class DataBean implements Serializable {

        private String id;
        private String name;
        private String address;
        private String area_num;
        private String perimeter;
        private String farm_group_name;
        private String farm_color;
        private String crop;
        private String year;
        private String owner_name;
        private String owner_mobile;
        private List<String> photo;
        /**
         * The outline in list order; nothing here closes the ring or checks that it has three or
         * more points, so an empty or null list reaches callers as is.
         */
        private List<PointsBean> points;

        public String getId() {
            return id;
        }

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

        public String getFarm_color() {
            return farm_color;
        }

        public String getCrop() {
            return crop;
        }

        public String getYear() {
            return year;
        }

        public String getOwner_name() {
            return owner_name;
        }

        public String getOwner_mobile() {
            return owner_mobile;
        }

        public List<String> getPhoto() {
            return photo;
        }

        public List<PointsBean> getPoints() {
            return points;
        }

        /**
         * A single outline vertex held as doubles, so a missing coordinate reads as 0.0 rather
         * than null.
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
