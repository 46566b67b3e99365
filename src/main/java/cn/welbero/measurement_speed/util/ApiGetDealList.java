/*
 * Each DataBean is one deal row with a String id, an int mode and text for contact, image, price,
 * area, received and date. Price, area and received are Strings, so totals over the list need each
 * value parsed first.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

/**
 * Unlike most wrappers here, data is a list of DataBean rather than one object.
 */
public class ApiGetDealList {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String id;
        /**
         * mode is the only int in a row and defaults to 0 when unset, which cannot be told apart
         * from a real 0.
         */
        private int mode;
        private String name;
        private String mobile;
        private String address;
        /**
         * A single image String per row, unlike the photo lists in other records.
         */
        private String image;
        private String price;
        private String area;
        private String received;
        private String date;

        public String getId() {
            return id;
        }

        public int getMode() {
            return mode;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAddress() {
            return address;
        }

        public String getImage() {
            return image;
        }

        public String getPrice() {
            return price;
        }

        public String getArea() {
            return area;
        }

        public String getReceived() {
            return received;
        }

        public String getDate() {
            return date;
        }
    }
}
