/*
 * Holds one tip block: an int code and a DataBean with title, date and time text plus a list of
 * TipBean, each pairing time and weather text with a tip and an int color.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

public class ApiGetHomeServiceTip {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String title;
        private String date;
        private String time;
        private List<TipBean> tip;

        public String getTitle() {
            return title;
        }

        public String getDate() {
            return date;
        }

        public String getTime() {
            return time;
        }

        public List<TipBean> getTip() {
            return tip;
        }

        public static class TipBean implements Serializable {

            /**
             * Each TipBean has its own time, separate from the block's time above.
             */
            private String time;
            private String weather;
            private String tip;
            /**
             * color is an int here, unlike the String color of farm groups, and how it maps to a
             * display color is left to the reader.
             */
            private int color;

            public String getTime() {
                return time;
            }

            public String getWeather() {
                return weather;
            }

            public String getTip() {
                return tip;
            }

            public int getColor() {
                return color;
            }
        }
    }
}
