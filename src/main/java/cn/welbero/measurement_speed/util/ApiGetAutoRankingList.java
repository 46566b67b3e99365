/*
 * Uses one class both as the reply and as each row: the outer object's data list holds further
 * instances, and each instance carries user summary strings plus a SubDataBean with one ranked
 * entry's fields. All values, ranking numbers included, are Strings, so any sorting or comparison
 * is textual unless the reader parses them.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;

/**
 * One ranking row: the user's own summary plus one ranked entry. user_ranking is public
 * because the adapter reads the field directly.
 */
public class ApiGetAutoRankingList implements Serializable {

    private String user_name;
    private String user_total;
    private String user_number;
    public String user_ranking;
    /**
     * Never assigned in this class, so it is null unless filled from outside; callers of
     * getSubDataBean must check for null.
     */
    private SubDataBean subDataBean;
    public java.util.List<ApiGetAutoRankingList> data; // every row, in this same shape

    public String getUser_name() {
        return user_name;
    }

    public String getUser_total() {
        return user_total;
    }

    public String getUser_number() {
        return user_number;
    }

    public SubDataBean getSubDataBean() {
        return subDataBean;
    }

    public static class SubDataBean implements Serializable {

        private String work_num;
        private String number;
        private String name;
        private String address;
        /**
         * ranking is text too, so compare parsed numbers: as Strings, "10" sorts before "9".
         */
        private String ranking;

        public String getWork_num() {
            return work_num;
        }

        public String getNumber() {
            return number;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getRanking() {
            return ranking;
        }
    }
}
