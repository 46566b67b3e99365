// Stand-in for the AMap search SDK's forward-geocoding result. The app only receives it in a
// callback it leaves empty, and the stand-in never does forward geocoding.
package com.amap.api.services.geocoder;

public class GeocodeResult {
    private GeocodeResult() {
    }
}
