/*
 * Turns a horizontal scroll into a two-position menu. onTouchEvent reports the first move of each
 * touch, and on release settle snaps the scroll to 0 or to getMenuWidth. The open flag follows
 * that snap and is also cleared by closeMenu or a new layout. Listeners hear about starting drags
 * and about openings, but never about closings.
 */
package cn.welbero.measurement_speed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A list row that slides sideways to reveal buttons. Its single child holds the row content
 * followed by the buttons; the content is as wide as the row, so the buttons start off-screen.
 * On release the row snaps open (buttons fully shown) when dragged past half the buttons' width,
 * or closed otherwise.
 */
public class SlidingButtonView extends HorizontalScrollView {

    public interface OnSlidingButtonListener {
        /**
         * The row has started to slide, open or closed.
         */
        void onSlidingStart(View view);

        /**
         * The row has snapped open.
         */
        void onSlidingOpened(SlidingButtonView view);
    }

    public OnSlidingButtonListener listener;
    /**
     * Set when the snap is requested, before the smooth scroll has finished.
     */
    public boolean open = false;
    /**
     * Set once onSlidingStart has been sent for the current touch.
     */
    public boolean sliding = false;

    public SlidingButtonView(Context context) {
        this(context, null);
    }

    public SlidingButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
    }

    public void setSlidingButtonListener(OnSlidingButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A row laid out anew starts closed.
        if (changed) {
            scrollTo(0, 0);
            open = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Only the first move of a touch notifies; sliding stays true until release or
                // cancel.
                if (!sliding) {
                    sliding = true;
                    if (listener != null) {
                        listener.onSlidingStart(this);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // super handles the release first, then settle issues its own smooth scroll, and
                // returning true marks the event consumed.
                super.onTouchEvent(ev);
                sliding = false;
                settle();
                return true;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * How far the row can slide: the width of the buttons.
     */
    public int getMenuWidth() {
        if (getChildCount() == 0) {
            return 0;
        }
        // Child width minus own width: a 500-pixel child in a 360-pixel row leaves 140 pixels of
        // buttons, and a narrower child gives 0.
        return Math.max(0, getChildAt(0).getWidth() - getWidth());
    }

    public void settle() {
        int menuWidth = getMenuWidth();
        // Halfway rule: with 140 pixels of buttons, a scroll of 70 or more opens. A menu width of
        // 0 always closes.
        if (menuWidth > 0 && getScrollX() >= menuWidth / 2) {
            smoothScrollTo(menuWidth, 0);
            open = true;
            if (listener != null) {
                // Sent on every open snap, even when the row was already open.
                listener.onSlidingOpened(this);
            }
        } else {
            smoothScrollTo(0, 0);
            open = false;
        }
    }

    public void closeMenu() {
        // Closes without telling the listener.
        smoothScrollTo(0, 0);
        open = false;
    }
}
