/*
 * Computes a width and height that keep a fixed aspect ratio within a parent's MeasureSpecs;
 * callers read the public width and height after each measure call.
 */
package com.elravo.sdk.ui;

import android.view.View;

/**
 * Size of a video box that keeps a fixed aspect ratio inside what its parent allows.
 */
public final class VideoSize {

    private final int requestedWidth;
    private final int requestedHeight;
    private final double aspectRatio;

    // result of the last measure
    public int width;
    public int height;

    public VideoSize(int width, int height, double aspectRatio) {
        this.requestedWidth = width;
        this.requestedHeight = height;
        this.aspectRatio = aspectRatio;
        this.width = width;
        this.height = height;
    }

    /**
     * Takes the requested width, or the parent's when it is bounded and smaller, and derives the
     * height from the ratio; a height past the parent's bound shrinks both.
     */
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        // A requested width of zero or less falls back to the requested height times the ratio.
        int w = requestedWidth > 0 ? requestedWidth : (int) Math.round(requestedHeight * aspectRatio);
        int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // Only a bounded spec, AT_MOST or EXACTLY, can cap the width, and an unknown width then
        // takes the parent's full size.
        if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED && (w <= 0 || w > maxWidth)) {
            w = maxWidth;
        }
        int h = (int) Math.round(w / aspectRatio);
        int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // Example with ratio 16/9, a 640-wide request and parent bounds of 360 by 180: width drops
        // to 360, height rounds to 203, which exceeds 180, so height becomes 180 and width 320.
        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED && h > maxHeight) {
            h = maxHeight;
            w = (int) Math.round(h * aspectRatio);
        }
        width = w;
        height = h;
    }
}
