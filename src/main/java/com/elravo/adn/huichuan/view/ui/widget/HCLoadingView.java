/*
 * A full-screen overlay that inflates the "adn_loading_layout" resource, looked up by name, into
 * itself and starts hidden. show makes it visible and raises it above its siblings.
 */
package com.elravo.adn.huichuan.view.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.util.ResourceUtils;

public class HCLoadingView extends FrameLayout {

    public HCLoadingView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "adn_loading_layout"), this);
        // Match-parent params let the overlay cover its parent; a parent may replace them when the
        // view is added with its own params.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    private void hide() {
        setVisibility(GONE);
    }

    /**
     * The argument is a color resource id, not a color value; it is resolved through the view's
     * Resources first.
     */
    public void setBackgourndColor(int colorId) {
        setBackgroundColor(getResources().getColor(colorId));
    }

    public HCLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HCLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void show() {
        setVisibility(VISIBLE);
        // Raising the view keeps it drawn above siblings that were added after it, so it is not
        // hidden behind content.
        bringToFront();
    }
}
