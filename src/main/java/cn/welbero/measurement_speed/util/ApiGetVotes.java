/*
 * Holds a votes result: an int code and a list of DataBean votes, each with counts, flags and a
 * list of OptionsBean choices. All fields are public and the accessors add no logic, so direct
 * field access and the getters and setters see the same values. Every class implements
 * Serializable and every field is an int, a String or a List, so serialization also depends on the
 * stored lists being serializable.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

public class ApiGetVotes implements Serializable {

    public int code;
    /**
     * Public and null until set, so code that reads data directly instead of through getData still
     * needs a null check before iterating.
     */
    public List<DataBean> data;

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

    public static class DataBean implements Serializable {

        public String vote_id;
        public String title;
        /**
         * number, like_number and share_number are counts held as text. Ordering votes by them
         * with compareTo puts "100" before "99", so parse with Integer.parseInt before comparing.
         */
        public String number;
        public String is_like;
        public String like_number;
        public String share_number;
        /**
         * Nothing here keeps this vote-level value equal to the vote_option_id of any entry in
         * options. Relating the two needs a scan of options that compares them with equals.
         */
        public String vote_option_id;
        /**
         * is_finish, is_like and is_top are Strings rather than booleans, so flag checks are text
         * comparisons with equals, not ==.
         */
        public String is_finish;
        public String is_top;
        public List<OptionsBean> options;

        public String getIs_finish() {
            return is_finish;
        }

        public String getIs_like() {
            return is_like;
        }

        public String getIs_top() {
            return is_top;
        }

        public String getLike_number() {
            return like_number;
        }

        public String getNumber() {
            return number;
        }

        public List<OptionsBean> getOptions() {
            return options;
        }

        public String getShare_number() {
            return share_number;
        }

        public String getTitle() {
            return title;
        }

        public String getVote_id() {
            return vote_id;
        }

        public String getVote_option_id() {
            return vote_option_id;
        }

        public void setIs_finish(String is_finish) {
            this.is_finish = is_finish;
        }

        public void setIs_like(String is_like) {
            this.is_like = is_like;
        }

        public void setIs_top(String is_top) {
            this.is_top = is_top;
        }

        public void setLike_number(String like_number) {
            this.like_number = like_number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setOptions(List<OptionsBean> options) {
            this.options = options;
        }

        public void setShare_number(String share_number) {
            this.share_number = share_number;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setVote_id(String vote_id) {
            this.vote_id = vote_id;
        }

        public void setVote_option_id(String vote_option_id) {
            this.vote_option_id = vote_option_id;
        }

        public static class OptionsBean implements Serializable{

            public String number;
            public String vote_option_id;
            public String title;

            public String getNumber() {
                return number;
            }

            public String getTitle() {
                return title;
            }

            public String getVote_option_id() {
                return vote_option_id;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setVote_option_id(String vote_option_id) {
                this.vote_option_id = vote_option_id;
            }
        }
    }
}
