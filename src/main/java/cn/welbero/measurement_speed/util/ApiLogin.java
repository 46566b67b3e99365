/*
 * Models the login reply: an int status code and a DataBean carrying the api_token string, the
 * same shape as ApiLoginToken.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;

public class ApiLogin {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String api_token;

        public String getApi_token() {
            return api_token;
        }
    }
}
