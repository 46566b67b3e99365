/*
 * Models the image upload reply with a String status code and one DataBean holding the stored
 * image path.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;

/**
 * Reply to an image upload. code is a String, compared with equals("1"); data.image is
 * the server path of the stored image.
 */
public class ApiSetImage {

    /**
     * A String, so it is null rather than 0 when never set.
     */
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String image;

        public String getImage() {
            return image;
        }
    }
}
