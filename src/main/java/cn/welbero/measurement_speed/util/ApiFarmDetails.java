/*
 * Reply for one farm: code is the status, and data holds the farm's descriptive fields, its owner,
 * photos, weather values and an outline as a list of latitude/longitude points. Every field is
 * private with a getter only, so values come in when the reply is parsed. Most numbers,
 * temperatures and wind included, are strings that must be converted before any arithmetic.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

/**
 * One farm with its outline points and the current weather at it. area_num and
 * perimeter are numeric strings; crop, year, farm_color and phenomena_cn may be null.
 */
public class ApiFarmDetails {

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
        private String name;
        private String mode;
        private String address;
        private String remarks;
        private String area_num;
        private String perimeter;
        private String farm_group_name;
        private String farm_color;
        private String crop;
        private String year;
        private String owner_name;
        private String owner_mobile;
        /**
         * One string per photo, in the order received; may be null or empty.
         */
        private List<String> photo;
        private String phenomena_sn;
        private String phenomena_cn;
        /**
         * Both temperatures are strings; convert them before comparing, since string order differs
         * from numeric order.
         */
        private String max_temperature;
        private String min_temperature;
        private String wind_power;
        private String wind_direction;
        /**
         * Outline points in list order; each one carries latitude and longitude as doubles.
         */
        private List<PointsBean> points;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMode() {
            return mode;
        }

        public String getAddress() {
            return address;
        }

        public String getRemarks() {
            return remarks;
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

        public String getPhenomena_sn() {
            return phenomena_sn;
        }

        public String getPhenomena_cn() {
            return phenomena_cn;
        }

        public String getMax_temperature() {
            return max_temperature;
        }

        public String getMin_temperature() {
            return min_temperature;
        }

        public String getWind_power() {
            return wind_power;
        }

        public String getWind_direction() {
            return wind_direction;
        }

        public List<PointsBean> getPoints() {
            return points;
        }

        /**
         * A point missing either coordinate reads 0.0, the default for a double field, not null.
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
