/*
 * Holds an operation list response as plain data: a String code with a list of DataBean rows, each
 * holding area_num, id and start_end as text. Nothing is parsed or validated here, and a field
 * never set reads as null.
 */
package cn.welbero.measurement_speed.util;

import java.util.List;

public class ApiOperationListDateHarvest {

    private String code;
    /**
     * Returned and stored as the same list object, so a caller's edits show here; it is null until
     * setData is called.
     */
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String area_num;
        /**
         * Text, not a number, so ordering rows by id is lexical: "10" comes before "9".
         */
        private String id;
        private String start_end;

        public String getArea_num() {
            return area_num;
        }

        public String getId() {
            return id;
        }

        public String getStart_end() {
            return start_end;
        }

        public void setArea_num(String area_num) {
            this.area_num = area_num;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setStart_end(String start_end) {
            this.start_end = start_end;
        }
    }
}
