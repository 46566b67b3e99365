/*
 * Wraps a reply with an int status code and one DataBean, and that DataBean nests a list of
 * SubDataBean entries, so readers go getCode, then getData, then getSub_data. Both nested classes
 * implement Serializable, so a DataBean and its entries can be passed whole where Java
 * serialization is used, provided the List filled in is itself serializable.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

/**
 * Totals of one month as text (income, pay) and its entries in sub_data.
 */
public class ApiGetAccountBookList {

    private int code;
    /**
     * Never assigned in this class, so it is null unless filled from outside; check it before
     * calling getData().getSub_data().
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String income;
        private String pay;
        private List<SubDataBean> sub_data;

        public String getIncome() {
            return income;
        }

        public String getPay() {
            return pay;
        }

        public List<SubDataBean> getSub_data() {
            return sub_data;
        }

        public static class SubDataBean implements Serializable {

            private String id;
            private String name;
            private String price;
            /**
             * type is the only int of an entry; every other value, price and date included, is
             * text the caller must convert.
             */
            private int type;
            private String remarks;
            private String date;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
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

            public String getDate() {
                return date;
            }
        }
    }
}
