// Stand-in for the AMap SDK's Projection: converts between map coordinates and view pixels for the
// camera and view size it was taken at (north up, no tilt).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final double centerX;
    private final double centerY;
    private final double scale;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        double[] center = WebMercator.toWorld(camera.target);
        this.scale = WebMercator.scale(camera.zoom);
        this.centerX = center[0] * scale;
        this.centerY = center[1] * scale;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng point) {
        double[] world = WebMercator.toWorld(point);
        int x = (int) Math.round(world[0] * scale - centerX + width / 2.0);
        int y = (int) Math.round(world[1] * scale - centerY + height / 2.0);
        return new Point(x, y);
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (point.x - width / 2.0 + centerX) / scale;
        double y = (point.y - height / 2.0 + centerY) / scale;
        return WebMercator.fromWorld(x, y);
    }
}
