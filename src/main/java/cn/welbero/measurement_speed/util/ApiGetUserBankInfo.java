/*
 * Models the bank details reply: an int status code and one DataBean holding bank_no and bank_name
 * as strings.
 */
package cn.welbero.measurement_speed.util;

public class ApiGetUserBankInfo {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String bank_no;
        private String bank_name;

        public String getBank_no() {
            return bank_no;
        }

        public String getBank_name() {
            return bank_name;
        }
    }
}
