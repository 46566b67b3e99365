/*
 * A name and id pair that is Serializable, so an option can be passed on whole.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;

/**
 * A crop or cropping-cycle option with its name and server id; options made locally have
 * an empty id. Also the element type of ApiGetCrops data.
 */
public class Crop implements Serializable {

    private String name;
    private String id;

    /**
     * No checks are made; an empty id marks a locally made option, so those options get an empty
     * string here rather than a server id.
     */
    public Crop(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
