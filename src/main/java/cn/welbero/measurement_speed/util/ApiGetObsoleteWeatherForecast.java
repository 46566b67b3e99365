/*
 * Holds a weather forecast result as plain mutable objects: an int code and a DataBean that groups
 * one TopBean with separate lists of DayBean and NightBean entries. Nothing here fetches, parses
 * or checks data. Each class only stores what its setters are given and hands the same references
 * back from its getters. Every weather value, temperatures included, is kept as a String, so any
 * arithmetic or ordering needs parsing by the caller. Until set, code reads 0 and every reference
 * reads null.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

public class ApiGetObsoleteWeatherForecast {

    /**
     * Defaults to 0 when never set, so an unset code can't be told apart from one explicitly set
     * to 0.
     */
    private int code;
    /**
     * Stays null until setData runs, so a chained call such as getData().getDay() needs a null
     * check first.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be created without an outer instance. It implements Serializable,
     * and so do TopBean, DayBean and NightBean. Serializing the day and night lists also needs the
     * List objects actually stored to be serializable, as ArrayList is.
     */
    public static class DataBean implements Serializable {

        private TopBean top;
        /**
         * Stored by reference: setDay keeps the caller's list and getDay returns that same object,
         * so adding to it on either side changes what this bean holds. The day and night lists are
         * independent; nothing here ties index i of one to index i of the other or makes them the
         * same length.
         */
        private List<DayBean> day;
        private List<NightBean> night;

        public List<DayBean> getDay() {
            return day;
        }

        public List<NightBean> getNight() {
            return night;
        }

        public TopBean getTop() {
            return top;
        }

        public void setDay(List<DayBean> day) {
            this.day = day;
        }

        public void setNight(List<NightBean> night) {
            this.night = night;
        }

        public void setTop(TopBean top) {
            this.top = top;
        }

        /**
         * Carries the same six fields as NightBean but no week or date. It is still a separate
         * type, so a TopBean can't be put into the day or night list.
         */
        public static class TopBean implements Serializable {

            private String wind_power;
            private String phenomena_sn;
            private String phenomena;
            private String wind_direction;
            /**
             * Temperatures are Strings, so arithmetic needs parsing. Integer.parseInt turns "12"
             * into 12 but throws NumberFormatException for "12.5", an empty string or null.
             * Sorting the raw text puts "10" before "9".
             */
            private String min_temperature;
            private String max_temperature;

            public String getMax_temperature() {
                return max_temperature;
            }

            public String getMin_temperature() {
                return min_temperature;
            }

            public String getPhenomena() {
                return phenomena;
            }

            public String getPhenomena_sn() {
                return phenomena_sn;
            }

            public String getWind_direction() {
                return wind_direction;
            }

            public String getWind_power() {
                return wind_power;
            }

            public void setMax_temperature(String max_temperature) {
                this.max_temperature = max_temperature;
            }

            public void setMin_temperature(String min_temperature) {
                this.min_temperature = min_temperature;
            }

            public void setPhenomena(String phenomena) {
                this.phenomena = phenomena;
            }

            public void setPhenomena_sn(String phenomena_sn) {
                this.phenomena_sn = phenomena_sn;
            }

            public void setWind_direction(String wind_direction) {
                this.wind_direction = wind_direction;
            }

            public void setWind_power(String wind_power) {
                this.wind_power = wind_power;
            }
        }

        /**
         * Adds week and date to the six fields it shares with TopBean and NightBean. Both are free
         * text, so nothing checks that week agrees with date.
         */
        public static class DayBean implements Serializable {

            private String wind_power;
            private String week;
            private String phenomena_sn;
            private String phenomena;
            private String wind_direction;
            private String min_temperature;
            private String max_temperature;
            /**
             * No format is enforced on date, so sorting DayBean entries by this text orders them
             * by date only when every value uses the same zero-padded layout.
             */
            private String date;

            public String getDate() {
                return date;
            }

            public String getMax_temperature() {
                return max_temperature;
            }

            public String getMin_temperature() {
                return min_temperature;
            }

            public String getPhenomena() {
                return phenomena;
            }

            public String getPhenomena_sn() {
                return phenomena_sn;
            }

            public String getWeek() {
                return week;
            }

            public String getWind_direction() {
                return wind_direction;
            }

            public String getWind_power() {
                return wind_power;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public void setMax_temperature(String max_temperature) {
                this.max_temperature = max_temperature;
            }

            public void setMin_temperature(String min_temperature) {
                this.min_temperature = min_temperature;
            }

            public void setPhenomena(String phenomena) {
                this.phenomena = phenomena;
            }

            public void setPhenomena_sn(String phenomena_sn) {
                this.phenomena_sn = phenomena_sn;
            }

            public void setWeek(String week) {
                this.week = week;
            }

            public void setWind_direction(String wind_direction) {
                this.wind_direction = wind_direction;
            }

            public void setWind_power(String wind_power) {
                this.wind_power = wind_power;
            }
        }

        /**
         * Same fields as TopBean, kept as its own type so the night list has its own element type.
         */
        public static class NightBean implements Serializable {

            private String wind_power;
            private String phenomena_sn;
            private String phenomena;
            private String wind_direction;
            private String min_temperature;
            private String max_temperature;

            public String getMax_temperature() {
                return max_temperature;
            }

            public String getMin_temperature() {
                return min_temperature;
            }

            public String getPhenomena() {
                return phenomena;
            }

            public String getPhenomena_sn() {
                return phenomena_sn;
            }

            public String getWind_direction() {
                return wind_direction;
            }

            public String getWind_power() {
                return wind_power;
            }

            public void setMax_temperature(String max_temperature) {
                this.max_temperature = max_temperature;
            }

            public void setMin_temperature(String min_temperature) {
                this.min_temperature = min_temperature;
            }

            public void setPhenomena(String phenomena) {
                this.phenomena = phenomena;
            }

            public void setPhenomena_sn(String phenomena_sn) {
                this.phenomena_sn = phenomena_sn;
            }

            public void setWind_direction(String wind_direction) {
                this.wind_direction = wind_direction;
            }

            public void setWind_power(String wind_power) {
                this.wind_power = wind_power;
            }
        }
    }
}
