/*
 * Holds a current-weather response as plain data: an int code plus one DataBean whose twelve
 * readings are all Strings. No method does more than read or write a field, and no value is parsed
 * or checked. A number therefore arrives as text, an unset field reads as null, and an unset code
 * reads as 0.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;

public class ApiGetWeatherInfo {

    /**
     * Reads 0 when never set, the same as an explicit 0.
     */
    private int code;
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
     * Holds only String fields, so it serializes as it stands. With no serialVersionUID declared,
     * the JVM computes one from the fields, so adding or removing a field changes it.
     */
    public static class DataBean implements Serializable {

        /**
         * Field names keep their upper-case form and each getter and setter repeats it, so
         * getPRE10m pairs with PRE10m; renaming one side breaks that pairing.
         */
        private String PRE10m;
        private String PRE1h;
        private String PRS;
        private String PRSSea;
        private String RHU;
        private String TEM;
        private String VIS;
        private String WEATHER;
        private String WEATHERID;
        private String WIND;
        private String WINS;
        private String reftime;

        public String getPRE10m() {
            return PRE10m;
        }

        public String getPRE1h() {
            return PRE1h;
        }

        public String getPRS() {
            return PRS;
        }

        public String getPRSSea() {
            return PRSSea;
        }

        public String getRHU() {
            return RHU;
        }

        /**
         * reftime is the only lower-case field, and its accessors follow the usual JavaBeans
         * capitalization as getReftime and setReftime.
         */
        public String getReftime() {
            return reftime;
        }

        public String getTEM() {
            return TEM;
        }

        public String getVIS() {
            return VIS;
        }

        public String getWEATHER() {
            return WEATHER;
        }

        public String getWEATHERID() {
            return WEATHERID;
        }

        public String getWIND() {
            return WIND;
        }

        public String getWINS() {
            return WINS;
        }

        public void setPRE10m(String PRE10m) {
            this.PRE10m = PRE10m;
        }

        public void setPRE1h(String PRE1h) {
            this.PRE1h = PRE1h;
        }

        public void setPRS(String PRS) {
            this.PRS = PRS;
        }

        public void setPRSSea(String PRSSea) {
            this.PRSSea = PRSSea;
        }

        public void setRHU(String RHU) {
            this.RHU = RHU;
        }

        public void setReftime(String reftime) {
            this.reftime = reftime;
        }

        public void setTEM(String TEM) {
            this.TEM = TEM;
        }

        public void setVIS(String VIS) {
            this.VIS = VIS;
        }

        public void setWEATHER(String WEATHER) {
            this.WEATHER = WEATHER;
        }

        public void setWEATHERID(String WEATHERID) {
            this.WEATHERID = WEATHERID;
        }

        public void setWIND(String WIND) {
            this.WIND = WIND;
        }

        public void setWINS(String WINS) {
            this.WINS = WINS;
        }
    }
}
