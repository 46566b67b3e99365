/*
 * Wraps one DataBean of farm details: text for name, remarks, owner, color, crop, year and group,
 * plus a list of photo Strings.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

/**
 * One farm's editable fields. Its only caller reads data without checking a code,
 * so no code is kept. crop and year are comma-separated names.
 */
public class ApiGetFarmInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String name;
        private String remarks;
        private String owner_name;
        private String owner_mobile;
        private String farm_color;
        /**
         * A value such as "wheat,corn" must be split on commas by the reader; no splitting happens
         * here.
         */
        private String crop;
        private String year;
        /**
         * Group name and id are separate fields, and nothing here keeps them consistent with each
         * other.
         */
        private String farm_group_name;
        private String farm_group_id;
        /**
         * Photos arrive as a list of Strings, which is null when unset.
         */
        private List<String> photo;

        public String getName() {
            return name;
        }

        public String getRemarks() {
            return remarks;
        }

        public String getOwner_name() {
            return owner_name;
        }

        public String getOwner_mobile() {
            return owner_mobile;
        }

        public String getFarm_color() {
            return farm_color;
        }

        public String getCrop() {
            return crop;
        }

        public String getYear() {
            return year;
        }

        public String getFarm_group_name() {
            return farm_group_name;
        }

        public String getFarm_group_id() {
            return farm_group_id;
        }

        public List<String> getPhoto() {
            return photo;
        }
    }
}
