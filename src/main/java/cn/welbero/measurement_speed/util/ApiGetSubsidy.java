/*
 * Holds an int code and a DataBean with two String lists, region and year, each stored and
 * returned by reference with no copying or checks. Nothing ties an entry in one list to the same
 * index in the other, so the two lists may differ in length.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

public class ApiGetSubsidy {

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

    public static class DataBean implements Serializable{
        private List<String> region;
        private List<String> year;

        public List<String> getRegion() {
            return region;
        }

        public List<String> getYear() {
            return year;
        }

        public void setRegion(List<String> region) {
            this.region = region;
        }

        public void setYear(List<String> year) {
            this.year = year;
        }
    }
}
