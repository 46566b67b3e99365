/*
 * Carries an int code and a list of farm rows; each row keeps id, name, address, measurements,
 * date, image, group name and owner contact as Strings.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

/**
 * List of the user's farms. area_num and perimeter are numeric strings that callers
 * parse with Double.valueOf.
 */
public class ApiGetFarms {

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
        private String address;
        /**
         * Blank text makes Double.valueOf throw NumberFormatException and null makes it throw
         * NullPointerException, so callers should guard both before parsing.
         */
        private String area_num;
        private String perimeter;
        private String date;
        private String image;
        /**
         * Rows hold only the group name, not its id, so matching a group by id is not possible
         * from this list.
         */
        private String farm_group_name;
        private String owner_name;
        private String owner_mobile;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getArea_num() {
            return area_num;
        }

        public String getPerimeter() {
            return perimeter;
        }

        public String getDate() {
            return date;
        }

        public String getImage() {
            return image;
        }

        public String getFarm_group_name() {
            return farm_group_name;
        }

        public String getOwner_name() {
            return owner_name;
        }

        public String getOwner_mobile() {
            return owner_mobile;
        }
    }
}
