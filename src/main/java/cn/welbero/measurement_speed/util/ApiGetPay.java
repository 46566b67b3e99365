/*
 * Models the reply for one expense record: a status code and a single DataBean, not a list.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

/**
 * One expense record. Unlike Pay, photo arrives as a list of image paths.
 */
public class ApiGetPay {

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
        /**
         * A String, so an amount keeps its exact text form; callers parse it before doing any
         * arithmetic.
         */
        private String price;
        private String remarks;
        private String date;
        /**
         * Null when never set, so check it before iterating.
         */
        private List<String> photo;

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getRemarks() {
            return remarks;
        }

        public String getDate() {
            return date;
        }

        public List<String> getPhoto() {
            return photo;
        }
    }
}
