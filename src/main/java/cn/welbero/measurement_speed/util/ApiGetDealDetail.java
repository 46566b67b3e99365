/*
 * Holds one deal reply: an int code and a DataBean with the field owner's contact, payment and
 * date text, plus a list of FieldBean. Each FieldBean carries its own name, area, crop and year
 * strings and a list of PointsBean. Points are the only doubles in the tree, so coordinates need
 * no parsing while every other amount does.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

/**
 * One deal. area and price are text that callers parse; each field carries its outline points.
 */
public class ApiGetDealDetail {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String field_owner_name;
        private String field_owner_mobile;
        private String address;
        private String area;
        private String price;
        /**
         * received is a separate String from price, so any outstanding amount is up to the caller:
         * price "500" and received "200" give 300 after parsing.
         */
        private String received;
        private String date;
        private String remarks;
        private List<FieldBean> field;

        public String getField_owner_name() {
            return field_owner_name;
        }

        public String getField_owner_mobile() {
            return field_owner_mobile;
        }

        public String getAddress() {
            return address;
        }

        public String getArea() {
            return area;
        }

        public String getPrice() {
            return price;
        }

        public String getReceived() {
            return received;
        }

        public String getDate() {
            return date;
        }

        public String getRemarks() {
            return remarks;
        }

        public List<FieldBean> getField() {
            return field;
        }

        public static class FieldBean implements Serializable {

            private String name;
            /**
             * A field's own area is stored apart from the deal's area, and nothing here adds field
             * areas up to the deal total.
             */
            private String area;
            private String crop;
            private String year;
            private List<PointsBean> points;

            public String getName() {
                return name;
            }

            public String getArea() {
                return area;
            }

            public String getCrop() {
                return crop;
            }

            public String getYear() {
                return year;
            }

            public List<PointsBean> getPoints() {
                return points;
            }

            public static class PointsBean implements Serializable {

                /**
                 * Unset coordinates default to 0.0 rather than null, so a missing point cannot be
                 * told from one at 0,0.
                 */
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
}
