/*
 * Models the create-share reply: an int status code and a single DataBean with the share key,
 * image path and area.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;

/**
 * Reply to creating a share: the share key, a relative image path and the total area
 * (a number, unlike the area_num strings elsewhere).
 */
public class ApiSaveShare {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String share;
        private String bitmap;
        /**
         * A double, so a missing value reads as 0.0 rather than null, and no string parsing is
         * needed.
         */
        private double area;

        public String getShare() {
            return share;
        }

        public String getBitmap() {
            return bitmap;
        }

        public double getArea() {
            return area;
        }
    }
}
