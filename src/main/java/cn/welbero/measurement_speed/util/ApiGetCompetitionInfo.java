/*
 * Describes one competition entry: an int code plus a DataBean that mixes the applicant's contact
 * details, one set of machine fields and a nested list of MachinesBean with the same machine
 * fields plus a work-hour image. status is the one int in DataBean; everything else, counts and
 * hours included, is text the reader must parse. Getters return the stored references, so changing
 * a returned list changes this object's state.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

public class ApiGetCompetitionInfo {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private int status;
        private String name;
        private String mobile;
        private String address;
        private String recommend;
        /**
         * These top-level machine fields repeat those in MachinesBean but are separate fields, so
         * filling one set does not fill the other.
         */
        private String machine_name;
        private String model;
        private String name_plate;
        private String image_machine;
        private String image_license;
        /**
         * Null when never set, not an empty list, so loops over getMachines need a null check
         * first.
         */
        private List<MachinesBean> machines;
        private String insurance_company;
        private String policy_no;
        private String machine_id;
        /**
         * work_hour, count, area and oil are Strings, so a value such as "12.5" needs
         * Double.parseDouble before arithmetic, and blank text makes that throw
         * NumberFormatException.
         */
        private String work_hour;
        private String count;
        private String area;
        private String oil;

        public int getStatus() {
            return status;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAddress() {
            return address;
        }

        public String getRecommend() {
            return recommend;
        }

        public String getMachine_name() {
            return machine_name;
        }

        public String getModel() {
            return model;
        }

        public String getName_plate() {
            return name_plate;
        }

        public String getImage_machine() {
            return image_machine;
        }

        public String getImage_license() {
            return image_license;
        }

        public List<MachinesBean> getMachines() {
            return machines;
        }

        public String getInsurance_company() {
            return insurance_company;
        }

        public String getPolicy_no() {
            return policy_no;
        }

        public String getMachine_id() {
            return machine_id;
        }

        public String getWork_hour() {
            return work_hour;
        }

        public String getCount() {
            return count;
        }

        public String getArea() {
            return area;
        }

        public String getOil() {
            return oil;
        }

        public static class MachinesBean implements Serializable {

            private String name;
            private String model;
            private String name_plate;
            private String image_machine;
            private String image_license;
            /**
             * Only the per-machine entry carries a work-hour image; DataBean has no matching
             * field.
             */
            private String image_work_hour;
            private String work_hour;

            public String getName() {
                return name;
            }

            public String getModel() {
                return model;
            }

            public String getName_plate() {
                return name_plate;
            }

            public String getImage_machine() {
                return image_machine;
            }

            public String getImage_license() {
                return image_license;
            }

            public String getImage_work_hour() {
                return image_work_hour;
            }

            public String getWork_hour() {
                return work_hour;
            }
        }
    }
}
