/*
 * Models a three-level area tree: each DataBean has a name and a list of AreaBean, and each
 * AreaBean has a name and a plain list of String names for the lowest level. The int code sits
 * beside the top-level list.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

public class ApiGetChinaArea {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String name;
        private List<AreaBean> area;

        public String getName() {
            return name;
        }

        public List<AreaBean> getArea() {
            return area;
        }

        public static class AreaBean implements Serializable {

            private String name;
            /**
             * The bottom level holds bare names, so nothing deeper can be attached below it.
             */
            private List<String> area;

            public String getName() {
                return name;
            }

            public List<String> getArea() {
                return area;
            }
        }
    }
}
