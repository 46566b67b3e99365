// Stand-in for the AMap SDK's AMapUtils: great-circle distance and polygon area on a sphere with the
// WGS-84 mean radius.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public final class AMapUtils {
    private static final double EARTH_RADIUS = 6371008.8;

    private AMapUtils() {
    }

    // Haversine distance in metres; 0 when either point is missing.
    public static float calculateLineDistance(LatLng from, LatLng to) {
        if (from == null || to == null) {
            return 0f;
        }
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    // Area in square metres of the closed ring through the points (the last joins the first); 0 for
    // fewer than 3 points. Each edge adds the signed spherical area between it and the equator.
    public static float calculateArea(List<LatLng> points) {
        if (points == null || points.size() < 3) {
            return 0f;
        }
        double sum = 0;
        LatLng prev = points.get(points.size() - 1);
        for (LatLng cur : points) {
            double t1 = Math.tan(Math.toRadians(prev.latitude) / 2);
            double t2 = Math.tan(Math.toRadians(cur.latitude) / 2);
            double dLng = Math.toRadians(cur.longitude - prev.longitude);
            // Wrap across the antimeridian so an edge takes the short way round.
            if (dLng > Math.PI) {
                dLng -= 2 * Math.PI;
            } else if (dLng < -Math.PI) {
                dLng += 2 * Math.PI;
            }
            sum += 2 * Math.atan2(Math.tan(dLng / 2) * (t1 + t2), 1 + t1 * t2);
            prev = cur;
        }
        return (float) Math.abs(sum * EARTH_RADIUS * EARTH_RADIUS);
    }
}
