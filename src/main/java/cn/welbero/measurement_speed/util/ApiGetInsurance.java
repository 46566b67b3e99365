/*
 * Reuses ApiGetInsuranceAd.DataBean for its rows, so both replies share one row type.
 */
package cn.welbero.measurement_speed.util;

import java.util.List;

public class ApiGetInsurance {

    private int code;
    // Rows carry the fields InsuranceAdapter reads (title, image, introduce, price, url).
    private List<ApiGetInsuranceAd.DataBean> data;

    public int getCode() {
        return code;
    }

    public List<ApiGetInsuranceAd.DataBean> getData() {
        return data;
    }
}
