/*
 * Models the list of the user's own shares: a status code and one DataBean per share, with its
 * summary figures and viewer avatars. Apart from the code, every value is a string or a list of
 * strings.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

/**
 * Shares the user made. area_num and perimeter are numeric strings; avatars holds the
 * relative avatar paths of viewers.
 */
public class ApiGetMyShares {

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
        private String date;
        private String area_num;
        private String perimeter;
        /**
         * A String like the other figures; callers must parse it before counting with it.
         */
        private String count;
        /**
         * A String, like the bitmap of ApiSaveShare, not image bytes.
         */
        private String bitmap;
        private List<String> avatars;

        public String getId() {
            return id;
        }

        public String getDate() {
            return date;
        }

        public String getArea_num() {
            return area_num;
        }

        public String getPerimeter() {
            return perimeter;
        }

        public String getCount() {
            return count;
        }

        public String getBitmap() {
            return bitmap;
        }

        public List<String> getAvatars() {
            return avatars;
        }
    }
}
