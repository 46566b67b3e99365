// Stand-in for the AMap SDK's CameraUpdate: a pending camera change, resolved against the current
// camera and the map's size when the map applies it.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int areaWidth;
    private final int areaHeight;
    private final int paddingLeft;
    private final int paddingRight;
    private final int paddingTop;
    private final int paddingBottom;

    // A move to target; a NaN zoom keeps the current zoom.
    CameraUpdate(LatLng target, float zoom) {
        this(target, zoom, null, 0, 0, 0, 0, 0, 0);
    }

    // A fit of bounds into an area (0 = the map's size) less the paddings.
    CameraUpdate(LatLngBounds bounds, int areaWidth, int areaHeight, int left, int right, int top, int bottom) {
        this(null, Float.NaN, bounds, areaWidth, areaHeight, left, right, top, bottom);
    }

    private CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int areaWidth, int areaHeight,
                         int left, int right, int top, int bottom) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
        this.paddingLeft = left;
        this.paddingRight = right;
        this.paddingTop = top;
        this.paddingBottom = bottom;
    }

    CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight) {
        if (bounds == null) {
            float newZoom = Float.isNaN(zoom) ? current.zoom : AMap.clampZoom(zoom);
            LatLng newTarget = target != null ? target : current.target;
            return new CameraPosition(newTarget, newZoom, current.tilt, current.bearing);
        }
        int width = areaWidth > 0 ? areaWidth : mapWidth;
        int height = areaHeight > 0 ? areaHeight : mapHeight;
        double freeWidth = Math.max(1, width - paddingLeft - paddingRight);
        double freeHeight = Math.max(1, height - paddingTop - paddingBottom);
        double[] sw = WebMercator.toWorld(bounds.southwest);
        double[] ne = WebMercator.toWorld(bounds.northeast);
        double spanX = Math.abs(ne[0] - sw[0]);
        double spanY = Math.abs(sw[1] - ne[1]);
        double fit = AMap.MAX_ZOOM;
        if (spanX > 0) {
            fit = Math.min(fit, Math.log(freeWidth / spanX) / Math.log(2));
        }
        if (spanY > 0) {
            fit = Math.min(fit, Math.log(freeHeight / spanY) / Math.log(2));
        }
        float newZoom = AMap.clampZoom((float) fit);
        double scale = WebMercator.scale(newZoom);
        // The box centre goes to the middle of the free area, which is off the view centre when
        // the paddings differ.
        double offsetX = (paddingLeft - paddingRight) / 2.0;
        double offsetY = (paddingTop - paddingBottom) / 2.0;
        double centerX = (sw[0] + ne[0]) / 2 - offsetX / scale;
        double centerY = (sw[1] + ne[1]) / 2 - offsetY / scale;
        return new CameraPosition(WebMercator.fromWorld(centerX, centerY), newZoom, current.tilt, current.bearing);
    }
}
