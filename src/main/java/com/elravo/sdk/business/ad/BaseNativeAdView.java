/*
 * Container in which the developer's own layout for a native ad is shown. bindAdView stores the
 * custom view and then sets the adapter, which places the view either in a container mapped to the
 * ad network's id or in this frame, and adds an ad-choices view in a corner chosen by the product.
 * The adapter also refreshes its friendly obstructions on every draw, and destroy releases the
 * media view, icon view and ad-choices view.
 */
package com.elravo.sdk.business.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.adn.adapter.NativeAdAdapter;
import com.elravo.sdk.util.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 开发者负责渲染的容器
 */
public class BaseNativeAdView extends FrameLayout {
    private static final String TAG = "BaseNativeAdView";
    private NativeAdAdapter mNativeAdapter;
    private ViewGroup mNativeContainer;
    private View mCustomView;//开发者负责渲染的view
    private NativeAdView mAdChoicesView;
    /**
     * Previous custom view, kept by setCustomView so that prepareContainer can take it out of the
     * old container on a rebind.
     */
    @Nullable
    private View mLastCustomView;

    /**
     * Containers that a given ad network needs, keyed by the adn id from the adapter's server
     * config; a lookup miss makes the custom view go into this frame.
     */
    private Map<String, ViewGroup> mAdnRequireContainerMap = new HashMap<>();

    public BaseNativeAdView(Context context) {
        super(context);
    }

    public BaseNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindAdView(NativeAdAdapter adapter, View customView) {
        // Order matters: setNativeAd does nothing when no custom view has been set.
        setCustomView(customView);
        setNativeAd(adapter);
    }

    public void destroy() {
        if (mCustomView != null) {
            // Views are looked up by resource name, so they are released only if the custom layout
            // uses those ids.
            BaseMediaView videoView = mCustomView.findViewById(ResourceUtils.getViewId(getContext(), "native_ad_media_view"));

            if (videoView != null) {
                videoView.destroy();
            }

            NativeIconView iconView = mCustomView.findViewById(ResourceUtils.getViewId(getContext(), "native_ad_icon"));

            if (iconView != null) {
                iconView.destroy();
            }

            if (mAdChoicesView != null) {
                mAdChoicesView.clearNativeAd();
            }
        }
    }

    public ViewGroup getRegisterContainer() {
        return mNativeContainer;
    }

    /**
     * Lets the adapter update its friendly obstructions on each draw.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mNativeAdapter != null) {
            mNativeAdapter.updateFriendlyObstructions(this);
        }
    }

    /**
     * 设置开发者自定义的view
     */
    public void setCustomView(View view) {
        mLastCustomView = mCustomView;
        mCustomView = view;
    }

    /**
     * 渲染自定义view
     */
    public void setNativeAd(NativeAdAdapter adapter) {

        if (mCustomView == null || adapter == null) {
            return;
        }


        mNativeAdapter = adapter;

        // A ViewGroup normally skips onDraw; clearing this flag lets onDraw run and refresh the
        // adapter's friendly obstructions.
        setWillNotDraw(false);

        mNativeContainer = prepareContainer(adapter, true);

        mNativeContainer.addView(mCustomView);

        mNativeContainer.setVisibility(VISIBLE);

        addChoiceView(adapter);
    }

    private void addChoiceView(NativeAdAdapter adapter) {
        // Drops the ad-choices view from an earlier bind, so each bind leaves just one in this
        // frame.
        removeView(mAdChoicesView);

        mAdChoicesView = new NativeAdView(getContext());

        mAdChoicesView.setNativeAd(adapter);

        int adPosition = adapter.getProduct().getAdChoicesPosition();
        FrameLayout.LayoutParams choiceParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        choiceParams.gravity = getAdChoiceGravity(adPosition);
        addView(mAdChoicesView, choiceParams);
    }

    @SuppressLint("RtlHardcoded")
    private int getAdChoiceGravity(int adPosition) {
        switch (adPosition) {
            case 3:
                return Gravity.LEFT | Gravity.BOTTOM;
            case 2:
                return Gravity.RIGHT | Gravity.BOTTOM;
            case 0:
                return Gravity.LEFT | Gravity.TOP;
            default:
                return Gravity.RIGHT | Gravity.TOP;
        }
    }

    @NonNull
    private ViewGroup prepareContainer(NativeAdAdapter adapter, boolean useRequiredContainer) {

        // On a rebind, the old and new custom views are removed from the previous container and it
        // is hidden; if the same container is returned, setNativeAd shows it again.
        if (mNativeContainer != null) {
            if (null != mLastCustomView) {
                mNativeContainer.removeView(mLastCustomView);
                mLastCustomView = null;
            }
            mNativeContainer.removeView(mCustomView);
            mNativeContainer.setVisibility(GONE);
        }

        if (useRequiredContainer) {
            ViewGroup adnContainer = getAdnRequireContainer(adapter);
            if (adnContainer != null) {
                // Added only once, so rebinding with the same network reuses the existing child
                // instead of adding it a second time.
                if (indexOfChild(adnContainer) < 0) {
                    addView(adnContainer);
                }
                return adnContainer;
            }
        }

        return this;
    }

    @Nullable
    private ViewGroup getAdnRequireContainer(NativeAdAdapter adapter) {
        ViewGroup container = mAdnRequireContainerMap.get(adapter.getServerConfig().getAdnId());
        if (container != null) {
            return container;
        }

        return null;
    }

}
