/*
 * Holds a weather forecast response as plain data: an int code and a DataBean that pairs a list of
 * AllBean entries with one TopBean summary. No method here parses, checks or converts anything;
 * each one only reads or writes a field. Readers go through getData() and then getAll() or
 * getTop(). Every weather value is a String, so callers must parse temperatures and wind values
 * themselves. Any field never set reads as null, while code reads as 0.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

public class ApiGetWeatherForecast {


    /**
     * Defaults to 0 until setCode runs, so a 0 here cannot be told apart from a response that
     * never set it.
     */
    private int code;
    /**
     * Null until setData is called, so callers must check it before reading all or top.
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
     * Serializable, as are AllBean and TopBean, so the whole tree can go through Java
     * serialization as long as the List stored in all is itself serializable. No serialVersionUID
     * is declared, so the JVM derives one from the class shape, and adding or renaming a field
     * changes it.
     */
    public static class DataBean implements Serializable {
        /**
         * Entries keep whatever order the setter was given; nothing here sorts or copies the list.
         */
        private List<AllBean> all;
        private TopBean top;

        /**
         * Returns the stored list itself, not a copy, so edits made through it show in this
         * object; it is null when never set.
         */
        public List<AllBean> getAll() {
            return all;
        }

        public TopBean getTop() {
            return top;
        }

        public void setAll(List<AllBean> all) {
            this.all = all;
        }

        public void setTop(TopBean top) {
            this.top = top;
        }

        /**
         * One entry of the all list, with day and night values held as separate fields, all as
         * text.
         */
        public static class AllBean implements Serializable {
            private String date;
            private String day_phenomena_cn;
            private String day_phenomena_sn;
            /**
             * Kept as text, not a number: a caller comparing max and min must parse both, and a
             * non-numeric value only fails at that parse.
             */
            private String max_temperature;
            private String min_temperature;
            private String night_phenomena_cn;
            private String night_phenomena_sn;
            private String week;
            private String wind_direction;
            private String wind_power;

            /**
             * Accessor names repeat the field names exactly, underscores included, so
             * getDay_phenomena_cn pairs with day_phenomena_cn; renaming one side without the other
             * breaks the JavaBeans property pairing.
             */
            public String getDate() {
                return date;
            }

            public String getDay_phenomena_cn() {
                return day_phenomena_cn;
            }

            public String getDay_phenomena_sn() {
                return day_phenomena_sn;
            }

            public String getMax_temperature() {
                return max_temperature;
            }

            public String getMin_temperature() {
                return min_temperature;
            }

            public String getNight_phenomena_cn() {
                return night_phenomena_cn;
            }

            public String getNight_phenomena_sn() {
                return night_phenomena_sn;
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

            public void setDay_phenomena_cn(String day_phenomena_cn) {
                this.day_phenomena_cn = day_phenomena_cn;
            }

            public void setDay_phenomena_sn(String day_phenomena_sn) {
                this.day_phenomena_sn = day_phenomena_sn;
            }

            public void setMax_temperature(String max_temperature) {
                this.max_temperature = max_temperature;
            }

            public void setMin_temperature(String min_temperature) {
                this.min_temperature = min_temperature;
            }

            public void setNight_phenomena_cn(String night_phenomena_cn) {
                this.night_phenomena_cn = night_phenomena_cn;
            }

            public void setNight_phenomena_sn(String night_phenomena_sn) {
                this.night_phenomena_sn = night_phenomena_sn;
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
         * Single summary held in top. It shares the temperature and wind fields with AllBean, but
         * has one phenomena pair instead of day and night pairs, and no date or week.
         */
        public static class TopBean implements Serializable {
            private String max_temperature;
            private String min_temperature;
            private String phenomena_cn;
            private String phenomena_sn;
            private String wind_direction;
            private String wind_power;

            public String getMax_temperature() {
                return max_temperature;
            }

            public String getMin_temperature() {
                return min_temperature;
            }

            public String getPhenomena_cn() {
                return phenomena_cn;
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

            public void setPhenomena_cn(String phenomena_cn) {
                this.phenomena_cn = phenomena_cn;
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
