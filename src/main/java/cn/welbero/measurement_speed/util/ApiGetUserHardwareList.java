/*
 * Models the user's device list: an int status code and one DataBean per device, with its
 * identifiers, type and a selection flag, all as strings.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

/**
 * data is a list of DataBean; is_select is "2" for the selected device.
 */
public class ApiGetUserHardwareList {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String id;
        private String name;
        /**
         * Together with type and sn, this matches the device fields of ApiUser.DataBean.
         */
        private String mac;
        private String type;
        private String sn;
        /**
         * A String flag; the selected device is marked with the text "2", not the number, so
         * compare it with equals.
         */
        private String is_select;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMac() {
            return mac;
        }

        public String getType() {
            return type;
        }

        public String getSn() {
            return sn;
        }

        public String getIs_select() {
            return is_select;
        }
    }
}
