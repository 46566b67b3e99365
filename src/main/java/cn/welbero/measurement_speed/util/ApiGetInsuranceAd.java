/*
 * Holds an int code and a list of rows with title, image, introduction, price and url text;
 * ApiGetInsurance uses the same row class.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

public class ApiGetInsuranceAd {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String title;
        private String image;
        private String introduce;
        /**
         * price is text like the rest, so it needs parsing before any arithmetic.
         */
        private String price;
        /**
         * Stored as given, with no format check here.
         */
        private String url;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getIntroduce() {
            return introduce;
        }

        public String getPrice() {
            return price;
        }

        public String getUrl() {
            return url;
        }
    }
}
