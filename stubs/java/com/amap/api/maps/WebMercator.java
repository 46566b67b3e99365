// Stand-in helper: spherical Web Mercator on 256-pixel tiles, used for the camera and projections.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

final class WebMercator {
    static final double TILE_SIZE = 256;

    private WebMercator() {
    }

    // World pixel coordinates {x, y} at zoom 0 (y grows southwards).
    static double[] toWorld(LatLng point) {
        double x = (point.longitude + 180) / 360 * TILE_SIZE;
        double sin = Math.sin(Math.toRadians(point.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * TILE_SIZE;
        return new double[]{x, y};
    }

    static LatLng fromWorld(double x, double y) {
        double longitude = x / TILE_SIZE * 360 - 180;
        double n = Math.PI * (1 - 2 * y / TILE_SIZE);
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }

    static double scale(float zoom) {
        return Math.pow(2, zoom);
    }
}
