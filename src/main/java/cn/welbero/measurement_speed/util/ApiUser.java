/*
 * Models the user profile reply: an int status code and one DataBean with the user's id, mobile,
 * name, avatar and device fields, all strings.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;

public class ApiUser {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String user_id;
        private String mobile;
        private String name;
        private String avatar;
        /**
         * Together with type and sn, this matches the device fields of
         * ApiGetUserHardwareList.DataBean, so a device can be compared across the two by these
         * strings.
         */
        private String mac;
        private String type;
        private String sn;

        public String getUser_id() {
            return user_id;
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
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
    }
}
