/*
 * Holds a subsidy record result whose data is a list of DataBean entries rather than a single
 * object. Each entry is a flat set of thirteen String fields covering names, an address, product
 * details, a price and subsidy amounts. The classes only store what setters give and return the
 * same references. Nothing parses prices or amounts, checks state or relates subsidy to
 * total_subsidy.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

public class ApiGetSubsidyInfo {

    private int code;
    /**
     * Null until setData runs, and after that it is the caller's own list object. An empty list
     * and a null one are different states for any code that iterates getData().
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Serializable, and all its fields are Strings, so each entry serializes with no extra
     * requirement. The outer class does not implement Serializable, so only the list or its
     * entries can go through Java serialization, not the whole result.
     */
    public static class DataBean implements Serializable{

        private String id;
        private String address;
        private String state;
        private String product_date;
        private String name;
        private String product_number;
        private String product_model;
        private String product_name;
        /**
         * subsidy, total_subsidy and sales_price are text, so summing them needs parsing. new
         * BigDecimal("12.50") keeps the cents exactly, whereas adding values from
         * Double.parseDouble can introduce rounding error.
         */
        private String subsidy;
        private String distributor;
        private String total_subsidy;
        private String factory;
        private String sales_price;

        public String getAddress() {
            return address;
        }

        public String getDistributor() {
            return distributor;
        }

        public String getFactory() {
            return factory;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getProduct_date() {
            return product_date;
        }

        public String getProduct_model() {
            return product_model;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getProduct_number() {
            return product_number;
        }

        public String getSales_price() {
            return sales_price;
        }

        public String getState() {
            return state;
        }

        public String getSubsidy() {
            return subsidy;
        }

        public String getTotal_subsidy() {
            return total_subsidy;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setDistributor(String distributor) {
            this.distributor = distributor;
        }

        public void setFactory(String factory) {
            this.factory = factory;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProduct_date(String product_date) {
            this.product_date = product_date;
        }

        public void setProduct_model(String product_model) {
            this.product_model = product_model;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public void setProduct_number(String product_number) {
            this.product_number = product_number;
        }

        public void setSales_price(String sales_price) {
            this.sales_price = sales_price;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setSubsidy(String subsidy) {
            this.subsidy = subsidy;
        }

        public void setTotal_subsidy(String total_subsidy) {
            this.total_subsidy = total_subsidy;
        }
    }
}
