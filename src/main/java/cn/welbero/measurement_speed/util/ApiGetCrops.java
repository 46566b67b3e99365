/*
 * Pairs an int code with a list of Crop objects, whose fields are defined in Crop.
 */
package cn.welbero.measurement_speed.util;

import java.util.List;

/**
 * List of crops offered by the server.
 */
public class ApiGetCrops {

    private int code;
    private List<Crop> data;

    public int getCode() {
        return code;
    }

    public List<Crop> getData() {
        return data;
    }
}
