// Stand-in for the CalendarView library's month calendar: one View that draws a 6x7 day grid of
// the shown month (Sunday first, neighbouring months' days greyed), an optional text under each
// day, the chosen day circled; pages by month and reports clicks and month changes.
package com.othershe.calendarview.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.HashMap;

import d.k.a.a.b_2;
import d.k.a.b.c_2;
import d.k.a.b.d_2;

public class CalendarView extends View {

    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    private final float density;
    private final Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint notePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint chosenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Texts under days, keyed "year.month.day" without zero padding.
    private final HashMap<String, String> dayTexts = new HashMap<>();
    private int[] initMonth;   // {year, month} set by m()
    private int[] chosen;      // {year, month, day}
    private boolean ready;     // f() was called
    private int year;
    private int month;         // 1-12

    private c_2 pagerListener;
    private d_2 singleChooseListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setTextSize(15 * density);
        notePaint.setTextAlign(Paint.Align.CENTER);
        notePaint.setTextSize(10 * density);
        notePaint.setColor(Color.rgb(0xF0, 0x80, 0x20));
        chosenPaint.setColor(Color.rgb(0x2E, 0x9B, 0x5B));
        setClickable(true);
    }

    /** Texts shown under days; keys are "year.month.day". */
    public void o(HashMap<String, String> texts) {
        dayTexts.clear();
        if (texts != null) {
            dayTexts.putAll(texts);
        }
        invalidate();
    }

    /** The month shown first, as "year.month". */
    public void m(String yearMonth) {
        initMonth = parse(yearMonth, 2);
    }

    /** The chosen day, as "year.month.day". */
    public void n(String date) {
        chosen = parse(date, 3);
        invalidate();
    }

    /** Applies the settings and shows the first month; before this the calendar is blank. */
    public void f() {
        int[] start = initMonth != null ? initMonth
                : chosen != null ? chosen
                : d.k.a.c.a_2.c();
        year = start[0];
        month = start[1];
        ready = true;
        requestLayout();
        invalidate();
    }

    /** Shows the previous month. */
    public void i() {
        page(-1);
    }

    /** Shows the next month. */
    public void j() {
        page(1);
    }

    public void setOnPagerChangeListener(c_2 listener) {
        pagerListener = listener;
    }

    public void setOnSingleChooseListener(d_2 listener) {
        singleChooseListener = listener;
    }

    private void page(int delta) {
        if (!ready) {
            return;
        }
        int index = year * 12 + (month - 1) + delta;
        year = index / 12;
        month = index % 12 + 1;
        invalidate();
        if (pagerListener != null) {
            pagerListener.a(new int[]{year, month});
        }
    }

    private static int[] parse(String text, int parts) {
        String[] p = text.trim().split("\\.");
        if (p.length != parts) {
            throw new IllegalArgumentException("Bad date: " + text);
        }
        int[] out = new int[parts];
        for (int k = 0; k < parts; k++) {
            out[k] = Integer.parseInt(p[k].trim());
        }
        return out;
    }

    // Cell 0..41 of the shown month's grid as {year, month, day, type}; type 0/1/2 = previous/shown/next month.
    private int[] cell(int index) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        int lead = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        cal.add(Calendar.DAY_OF_MONTH, index - lead);
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH) + 1;
        int type = (y * 12 + m) < (year * 12 + month) ? 0 : (y == year && m == month) ? 1 : 2;
        return new int[]{y, m, cal.get(Calendar.DAY_OF_MONTH), type};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Math.round(COLUMNS * 48 * density) : MeasureSpec.getSize(widthMeasureSpec);
        int wanted = Math.round(width / (float) COLUMNS * 0.9f) * ROWS;
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!ready || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float cw = getWidth() / (float) COLUMNS;
        float ch = getHeight() / (float) ROWS;
        for (int k = 0; k < ROWS * COLUMNS; k++) {
            int[] c = cell(k);
            float cx = (k % COLUMNS + 0.5f) * cw;
            float cy = (k / COLUMNS + 0.5f) * ch;
            boolean isChosen = c[3] == 1 && chosen != null
                    && chosen[0] == c[0] && chosen[1] == c[1] && chosen[2] == c[2];
            if (isChosen) {
                canvas.drawCircle(cx, cy, Math.min(cw, ch) * 0.45f, chosenPaint);
            }
            String note = dayTexts.get(c[0] + "." + c[1] + "." + c[2]);
            float dayY = note != null ? cy : cy + dayPaint.getTextSize() / 3;
            dayPaint.setColor(isChosen ? Color.WHITE : c[3] == 1 ? Color.rgb(0x33, 0x33, 0x33) : Color.LTGRAY);
            canvas.drawText(String.valueOf(c[2]), cx, dayY, dayPaint);
            if (note != null && c[3] == 1) {
                notePaint.setColor(isChosen ? Color.WHITE : Color.rgb(0xF0, 0x80, 0x20));
                canvas.drawText(note, cx, dayY + notePaint.getTextSize() * 1.2f, notePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!ready || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                if (getWidth() > 0 && getHeight() > 0) {
                    int column = clamp((int) (event.getX() / (getWidth() / (float) COLUMNS)), COLUMNS);
                    int row = clamp((int) (event.getY() / (getHeight() / (float) ROWS)), ROWS);
                    performClick();
                    choose(cell(row * COLUMNS + column));
                }
                return true;
            default:
                return true;
        }
    }

    private static int clamp(int v, int size) {
        return Math.max(0, Math.min(size - 1, v));
    }

    // A day of the shown month becomes the chosen one; a greyed day pages to its month.
    private void choose(int[] c) {
        int[] date = {c[0], c[1], c[2]};
        if (c[3] == 1) {
            chosen = date;
            invalidate();
        }
        if (singleChooseListener != null) {
            singleChooseListener.a(this, new b_2(date, c[3]));
        }
        if (c[3] == 0) {
            i();
        } else if (c[3] == 2) {
            j();
        }
    }
}
