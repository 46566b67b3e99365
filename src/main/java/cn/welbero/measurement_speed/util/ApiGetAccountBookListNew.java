/*
 * Same reply shape as ApiGetAccountBookList without the month totals: an int code, one DataBean,
 * and under it only the sub_data list of entries. Entry fields match the older class, but the two
 * SubDataBean types are distinct, so one cannot be assigned to the other.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

public class ApiGetAccountBookListNew {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private List<SubDataBean> sub_data;

        public List<SubDataBean> getSub_data() {
            return sub_data;
        }

        public static class SubDataBean implements Serializable {

            private String id;
            private String name;
            private String date;
            private String price;
            /**
             * The entry's only numeric field; price stays a String and needs parsing before any
             * arithmetic.
             */
            private int type;
            private String remarks;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getDate() {
                return date;
            }

            public String getPrice() {
                return price;
            }

            public int getType() {
                return type;
            }

            public String getRemarks() {
                return remarks;
            }
        }
    }
}
