// Stand-in for the AMap SDK's location fix: an android Location plus the error code, GPS details and
// address fields the app reads.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    // Every stand-in fix is a GPS fix of good quality.
    private static final int LOCATION_TYPE_GPS = 1;
    private static final int GPS_ACCURACY_GOOD = 1;

    /**
     * Always 0, success; the SDK's fix carries a nonzero code when positioning fails.
     */
    private final int errorCode = 0;
    /**
     * Always GPS; the SDK also reports network and cached fixes, with other types.
     */
    private final int locationType = LOCATION_TYPE_GPS;
    private int satellites;
    private final int gpsAccuracyStatus = GPS_ACCURACY_GOOD;
    private String city = "";
    private String district = "";
    private String address = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getLocationType() {
        return locationType;
    }

    public int getSatellites() {
        return satellites;
    }

    void setSatellites(int satellites) {
        this.satellites = satellites;
    }

    public int getGpsAccuracyStatus() {
        return gpsAccuracyStatus;
    }

    public String getCity() {
        return city;
    }

    void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    void setAddress(String address) {
        this.address = address;
    }
}
