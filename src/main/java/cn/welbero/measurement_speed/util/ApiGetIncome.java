/*
 * Wraps one income record: an int code and a DataBean with name, money, remark, owner contact,
 * date and area text, plus a photo list.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

/**
 * One income record. Unlike Income, photo arrives as a list of image paths.
 */
public class ApiGetIncome {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String name;
        private String price;
        /**
         * received is stored beside price, so the reader computes any balance after parsing both:
         * "800" and "300" leave 500.
         */
        private String received;
        private String remarks;
        private String field_owner_name;
        private String field_owner_mobile;
        private String date;
        private String area;
        /**
         * Null when never set, so check before iterating.
         */
        private List<String> photo;

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getReceived() {
            return received;
        }

        public String getRemarks() {
            return remarks;
        }

        public String getField_owner_name() {
            return field_owner_name;
        }

        public String getField_owner_mobile() {
            return field_owner_mobile;
        }

        public String getDate() {
            return date;
        }

        public String getArea() {
            return area;
        }

        public List<String> getPhoto() {
            return photo;
        }
    }
}
