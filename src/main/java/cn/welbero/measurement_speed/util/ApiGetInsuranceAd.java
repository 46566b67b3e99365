package cn.welbero.measurement_speed.util;

import java.io.Serializable;
import java.util.List;

public class ApiGetInsuranceAd {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
    }
}
