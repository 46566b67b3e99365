/*
 * Unlike the reply models, it has no status code and is built through a full constructor.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;

/**
 * One place-search result, also kept as JSON search history. longitude and latitude are
 * numeric strings.
 */
public class ApiPOI implements Serializable {

    private String longitude;
    private String latitude;
    private String detailAddress;
    private String text;

    /**
     * Stores the four values as given, with no parsing or null checks; longitude comes before
     * latitude in the argument order, so swapping them silently misplaces the point.
     */
    public ApiPOI(String longitude, String latitude, String detailAddress, String text) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.detailAddress = detailAddress;
        this.text = text;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public String getText() {
        return text;
    }
}
