// Stand-in for the AMap SDK's TextOptions: the label text, place and style a new text overlay is created from.
package com.amap.api.maps.model;

public final class TextOptions {
    String text;
    LatLng position;
    int fontSize = 20;
    int fontColor = 0xff000000;
    int backgroundColor = 0xffffffff;
    float zIndex;
    float rotate;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextOptions fontColor(int color) {
        this.fontColor = color;
        return this;
    }

    public TextOptions backgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public TextOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public TextOptions rotate(float rotate) {
        this.rotate = rotate;
        return this;
    }
}
