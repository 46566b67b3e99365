/*
 * Holds a ranking result: an int code and a DataBean that carries the current user's id, name,
 * ranking and total, next to a sub_data list of SubDataBean rows holding the same four kinds of
 * value. All values are Strings, and each class only stores and returns what it is given. No
 * sorting, lookup or check links the user fields to any row of sub_data.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

public class ApiGetPointRankingList {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        private String user_id;
        /**
         * user_ranking and user_total are text, so ordering by them with compareTo puts "10"
         * before "9". Parse them with Integer.parseInt first; it throws NumberFormatException on
         * non-digit text.
         */
        private String user_ranking;
        private String user_total;
        private String user_name;
        /**
         * Stored and returned by reference, not copied. Rows keep whatever order and duplicates
         * the given list had, and the field stays null until setSub_data runs.
         */
        private List<SubDataBean> sub_data;

        public List<SubDataBean> getSub_data() {
            return sub_data;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getUser_ranking() {
            return user_ranking;
        }

        public String getUser_total() {
            return user_total;
        }

        public void setSub_data(List<SubDataBean> sub_data) {
            this.sub_data = sub_data;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public void setUser_ranking(String user_ranking) {
            this.user_ranking = user_ranking;
        }

        public void setUser_total(String user_total) {
            this.user_total = user_total;
        }

        /**
         * Static nested, so rows can be built without a DataBean instance. It uses name where the
         * outer bean uses user_name.
         */
        public static class SubDataBean implements Serializable {

            private String user_id;
            private String name;
            private String ranking;
            private String total;

            public String getName() {
                return name;
            }

            public String getRanking() {
                return ranking;
            }

            public String getTotal() {
                return total;
            }

            public String getUser_id() {
                return user_id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setRanking(String ranking) {
                this.ranking = ranking;
            }

            public void setTotal(String total) {
                this.total = total;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }
        }
    }
}
