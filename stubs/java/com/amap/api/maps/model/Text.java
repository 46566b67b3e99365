// Stand-in for the AMap SDK's Text: a text label overlay kept in the map's label list; no drawing.
package com.amap.api.maps.model;

import java.util.List;

public final class Text {
    private final List<Text> owner;
    private String text;
    private LatLng position;
    private float rotate;
    private boolean visible = true;

    // Created by the map, which passes the list this label lives in.
    public Text(TextOptions options, List<Text> owner) {
        this.owner = owner;
        this.text = options.text;
        this.position = options.position;
        this.rotate = options.rotate;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void remove() {
        owner.remove(this);
    }
}
