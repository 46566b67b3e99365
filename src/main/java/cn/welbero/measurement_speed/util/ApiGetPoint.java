/*
 * Holds a points result: an int code and a DataBean with is_sign and total, both stored as Strings
 * with no parsing or checks. total therefore needs converting before any arithmetic, and is_sign
 * can only be compared as text.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;

public class ApiGetPoint {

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

    public static class DataBean implements Serializable {

        private String is_sign;
        private String total;

        public String getIs_sign() {
            return is_sign;
        }

        public String getTotal() {
            return total;
        }

        public void setIs_sign(String is_sign) {
            this.is_sign = is_sign;
        }

        public void setTotal(String total) {
            this.total = total;
        }
    }
}
