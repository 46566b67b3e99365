/*
 * Holds an int code and a list of ads, each an image String, an int type and a value String.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

public class ApiGetHomeTopAd {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String image;
        private int type;
        private String value;

        /**
         * Lets code build an ad row directly; values are stored as given, without checks.
         */
        public DataBean(String image, int type, String value) {
            this.image = image;
            this.type = type;
            this.value = value;
        }

        public String getImage() {
            return image;
        }

        public int getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }
}
