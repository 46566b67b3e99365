/*
 * Holds ranking entries in SubDataBean, with work number, name and ranking all as strings.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;

public class ApiCompetitionRankingList {

    public static class DataBean implements Serializable {

        /**
         * Has no setters; each value stays null unless it is filled when the reply is parsed.
         */
        public static class SubDataBean implements Serializable {

            private String work_num;
            private String name;
            private String ranking;

            public String getWork_num() {
                return work_num;
            }

            public String getName() {
                return name;
            }

            public String getRanking() {
                return ranking;
            }
        }
    }
}
