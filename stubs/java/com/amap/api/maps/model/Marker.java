// Stand-in for the AMap SDK's Marker: a point overlay kept in the map's marker list; no drawing.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private float zIndex;
    private float rotateAngle;
    private boolean visible;
    private final boolean flat;
    private Object object;

    // Created by the map, which passes the list this marker lives in.
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        this.position = options.position;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.zIndex = options.zIndex;
        this.rotateAngle = options.rotateAngle;
        this.visible = options.visible;
        this.flat = options.flat;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    // Raises this marker above every other marker of its map.
    public void setToTop() {
        float top = zIndex;
        for (Marker other : owner) {
            if (other != this) {
                top = Math.max(top, other.zIndex + 1);
            }
        }
        zIndex = top;
    }

    public void remove() {
        owner.remove(this);
    }

    // Removes the marker and drops its icon.
    public void destroy() {
        remove();
        icon = null;
    }
}
