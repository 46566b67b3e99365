/*
 * Holds one forecast: an int code and a DataBean of six Strings for phenomena, temperature range
 * and wind.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;

public class ApiGetHomeWeatherForecast {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        /**
         * Two phenomena fields sit side by side, and both are plain text.
         */
        private String phenomena_cn;
        private String phenomena_sn;
        /**
         * Temperatures are text, so comparing max and min needs parsing first: as Strings, "9"
         * compares greater than "10".
         */
        private String max_temperature;
        private String min_temperature;
        private String wind_power;
        private String wind_direction;

        public String getPhenomena_cn() {
            return phenomena_cn;
        }

        public String getPhenomena_sn() {
            return phenomena_sn;
        }

        public String getMax_temperature() {
            return max_temperature;
        }

        public String getMin_temperature() {
            return min_temperature;
        }

        public String getWind_power() {
            return wind_power;
        }

        public String getWind_direction() {
            return wind_direction;
        }
    }
}
