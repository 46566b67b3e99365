/*
 * Vertical layout manager that reports to a ViewToggleListener when child views come into and
 * leave view while paging. scrollVerticallyBy stores each scroll step's dy in scrollOffset, and
 * the attach, detach and idle callbacks read that value to choose the boolean passed to the
 * listener. When attached to a RecyclerView, it registers itself for child attach events and
 * attaches snapHelper, so snapHelper must be assigned before then. When scrolling stops, the
 * snapped view is reported through onToggleOn(false, ...).
 */
package cn.welbero.measurement_speed.initer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.listener.ViewToggleListener;

/**
 * 抖音Adapter的layoutManager
 */
public class DouYinLayoutManager extends LinearLayoutManager implements RecyclerView.OnChildAttachStateChangeListener {
    //滑动距离
    public int scrollOffset;
    @Override
    public boolean canScrollVertically() {
        return super.canScrollVertically();
    }
    //页面可见状态监听
    public ViewToggleListener listener;
    public PagerSnapHelper snapHelper;

    protected DouYinLayoutManager() {
        super(null);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        // Removing first keeps a repeated attach from registering this listener twice, which would
        // make every child callback fire twice.
        view.removeOnChildAttachStateChangeListener(this);
        view.addOnChildAttachStateChangeListener(this);
        snapHelper.attachToRecyclerView(view);
        super.onAttachedToWindow(view);
    }

    @Override
    public void onChildViewAttachedToWindow(@NonNull View view) {
        // The listener is told only when the last step's distance equals the child's height,
        // meaning the step moved exactly one child height. A positive dy passes false, and zero or
        // negative passes true.
        if (scrollOffset > 0) {
            if (listener != null) {
                if (Math.abs(scrollOffset) == view.getHeight()) {
                    //上滑
                    listener.onToggleOn(false, view);
                }
            }
        } else {
            if (listener != null) {
                if (Math.abs(scrollOffset) == view.getHeight()) {
                    //下滑
                    listener.onToggleOn(true, view);
                }
            }
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(@NonNull View view) {
        // Zero is grouped with positive here but with negative in the attach callback, so a zero
        // offset passes true in both.
        if (scrollOffset >= 0) {
            if (listener != null) {
                listener.onToggleOff(true, view);
            }
        } else {
            if (listener != null) {
                listener.onToggleOff(false, view);
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            //当前吸附停留的view
            View currentView = snapHelper.findSnapView(this);
            if (listener != null) {
                listener.onToggleOn(false, currentView);
            }
        }
        super.onScrollStateChanged(state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // This is overwritten on every step, so it holds only the latest dy and not a running
        // total.
        scrollOffset = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }
}
