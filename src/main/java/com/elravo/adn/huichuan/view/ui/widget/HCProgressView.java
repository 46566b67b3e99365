/*
 * A hidden frame that holds a ProgressBar, inflated from the "adn_progress_layout" resource and
 * found by the view id name "progressbar". show reveals it and raises it, while getMax and
 * setProgress pass straight through to the bar.
 */
package com.elravo.adn.huichuan.view.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.util.ResourceUtils;

public class HCProgressView extends FrameLayout {
    private ProgressBar progressBar;

    public HCProgressView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // findViewById runs on the inflated root, which is this frame. If the layout has no view
        // with that id, progressBar stays null and getMax and setProgress would throw.
        progressBar = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "adn_progress_layout"), this).findViewById(ResourceUtils.getViewId(context, "progressbar"));
        setVisibility(GONE);
    }

    private void hide() {
        setVisibility(GONE);
    }

    /**
     * Callers can read this to scale their own values into the bar's range before calling
     * setProgress.
     */
    public int getMax() {
        return progressBar.getMax();
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public HCProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HCProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void show() {
        setVisibility(VISIBLE);
        // Raising the view keeps the bar drawn above siblings that were added after it.
        bringToFront();
    }
}
