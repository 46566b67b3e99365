/*
 * Models the list of shares received from others: a status code and one DataBean per share, each
 * with a name, avatar, area and date.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

/**
 * Shares that others sent to the user. area_num is a numeric string.
 */
public class ApiGetOtherShares {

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
        private String name;
        /**
         * A String path or address; this class does not prefix or resolve it.
         */
        private String avatar;
        private String area_num;
        /**
         * Kept as the raw string; no date parsing happens here.
         */
        private String date;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getArea_num() {
            return area_num;
        }

        public String getDate() {
            return date;
        }
    }
}
