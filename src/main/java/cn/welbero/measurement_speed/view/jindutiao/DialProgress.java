/*
 * Draws a gauge from public fields: a grey track arc, a green arc over the filled fraction, and
 * evenly spaced tick lines inside it. All sizes are worked out on every draw from the current
 * width, height and padding, so the dial stays a centred circle fitted to the smaller side of the
 * content area. setValue stores the value and requests a redraw.
 */
package cn.welbero.measurement_speed.view.jindutiao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dial: a 270-degree arc open at the bottom, with tick marks, filled clockwise from the lower
 * left in proportion to value / maxValue.
 */
public class DialProgress extends View {

    /**
     * Canvas angles run clockwise from the positive x axis, so 135 is lower left and 135 + 270 =
     * 405, i.e. 45, is lower right. That leaves a 90-degree gap at the bottom.
     */
    public static final float START_ANGLE = 135f;
    public static final float SWEEP_ANGLE = 270f;
    public static final int TICKS = 30;

    /**
     * Values from 0 to maxValue fill the arc; larger values show it full.
     */
    public float maxValue = 30f;
    public float value = 0f;

    public Paint trackPaint;
    public Paint progressPaint;
    public Paint tickPaint;
    public RectF arcRect = new RectF();
    public float arcWidth;
    public float tickLength;

    public DialProgress(Context context) {
        this(context, null);
    }

    public DialProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stroke and tick sizes are given in dp and scaled to pixels once here; at density 2 the
        // arc is 20 px wide.
        float density = getResources().getDisplayMetrics().density;
        arcWidth = 10 * density;
        tickLength = 6 * density;

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(arcWidth);
        trackPaint.setColor(Color.parseColor("#E6E6E6"));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(arcWidth);
        progressPaint.setColor(Color.parseColor("#62B252"));

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStrokeWidth(1.5f * density);
        tickPaint.setColor(Color.parseColor("#BBBBBB"));
    }

    public void setValue(float value) {
        // Assigning value or maxValue directly does not redraw; only this setter calls invalidate.
        this.value = value;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Inset by half the stroke so the stroke's outer edge touches the content square. A
        // 200-pixel square with a 20-pixel stroke gives a radius of 90.
        float radius = size / 2f - arcWidth / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // Clamped to 0..1, and 0 when maxValue is not positive, so a zero or negative maximum
        // draws no progress. Example: value 15 of 30 sweeps 135 degrees and ends at the top.
        float fraction = maxValue > 0 ? Math.max(0f, Math.min(1f, value / maxValue)) : 0f;
        // Skipped at 0, so an empty dial shows only the track.
        if (fraction > 0) {
            canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * fraction, false, progressPaint);
        }

        // ticks inside the arc, one per step of SWEEP_ANGLE / TICKS
        float outer = radius - arcWidth;
        // outer sits half a stroke inside the arc's inner edge (radius - arcWidth / 2), and each
        // tick runs tickLength further in.
        float inner = outer - tickLength;
        // i runs to TICKS inclusive, giving 31 ticks 9 degrees apart, with one at each end of the
        // arc.
        for (int i = 0; i <= TICKS; i++) {
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / TICKS);
            float cos = (float) Math.cos(angle);
            // Because y points down on the canvas, cos and sin of the same clockwise angle place
            // each tick under the matching point of the arc.
            float sin = (float) Math.sin(angle);
            canvas.drawLine(cx + outer * cos, cy + outer * sin, cx + inner * cos, cy + inner * sin, tickPaint);
        }
    }
}
