/*
 * Serializable record of an angle, an index and a point whose coordinates are copied into plain
 * floats.
 */
package app.geo;

import android.graphics.PointF;

import java.io.Serializable;

public class RotatedPoint implements Serializable {
    public float angle;
    public float x;
    public float y;
    public int index;

    public RotatedPoint(float angle, PointF pointF, int index) {
        this.angle = angle;
        this.x = pointF.x;
        this.y = pointF.y;
        this.index = index;
    }

    /**
     * Builds a new PointF on each call, so editing the returned point leaves x and y unchanged.
     */
    public PointF getPoint() {
        return new PointF(x, y);
    }

    public int getIndex() {
        return index;
    }

    public float getAngle() {
        return angle;
    }
}
