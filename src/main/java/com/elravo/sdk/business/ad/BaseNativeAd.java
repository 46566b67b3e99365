/*
 * Native ad wrapper that links the adapter to the developer's rendered view and reports the first
 * impression. Each registration first undoes any earlier one, passes the clickable views and the
 * view's register container to the NativeAdAdapter, and starts a ViewImpressionTracker on the
 * view. The tracker's callback calls onShowStart once, and unregister, which destroy also calls,
 * stops the tracker and releases the adapter's registration.
 */
package com.elravo.sdk.business.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.adn.adapter.NativeAdAdapter;

import java.util.List;

public class BaseNativeAd extends BaseAd {

    public static final int AD_CALL_TO_ACTION_VIEW = 0;//广告按钮视图
    public static final int AD_ICON_VIEW = 1;//广告图标视图
    public static final int AD_HEADLINE_VIEW = 2;//广告标题视图
    public static final int AD_BODY_VIEW = 3;//广告描述视图
    public static final int AD_IMAGE_VIEW = 4;//广告主图视图
    public static final int AD_PRICE_VIEW = 5;//广告价格视图
    public static final int AD_START_RATING_VIEW = 6;//广告评分视图
    public static final int AD_STORE_VIEW = 7;//广告商店信息视图
    public static final int AD_ADVERTISER_VIEW = 8;//广告主视图

    private static final String TAG = "BaseNativeAd";

    @Nullable
    private View mBindView;
    @Nullable
    private ViewImpressionTracker mImpressHandler;
    /**
     * Kept across re-registrations, so onShowStart fires at most once for this ad even if it is
     * bound to a new view.
     */
    private boolean mShownLogged;
    public Context mContext;

    public BaseNativeAd(Context context, @NonNull AdnAdapterBase adapter) {
        super(adapter);
        mContext = context;
    }

    @Override
    public void destroy() {
        super.destroy();
        unregister();
    }

    @Nullable
    public SdkAssets getAdAssets() {
        return mSdkAssets;
    }

    /**
     * 注册可点击的  View
     *
     * @param nativeAdview 开发者传进来用于渲染的
     * @param views        需要开发者指定具体哪些View 可以点击
     */
    public void registerViewForInteraction(BaseNativeAdView nativeAdview, View... views) {

        // The previous binding is released before the arguments are checked, so a null view or a
        // null entry leaves the ad with no registered views at all.
        unregister();

        if (nativeAdview == null) {
            return;
        }

        for (View view : views) {
            if (view == null) {
                return;
            }
        }

        // The cast assumes the adapter is a NativeAdAdapter; any other adapter type makes this
        // throw ClassCastException.
        NativeAdAdapter adapter = (NativeAdAdapter) mAdapter;
        adapter.registerViews(nativeAdview.getRegisterContainer(), views);

        bindImpressHandler(nativeAdview);
    }

    public void setVideoLifeCallBack(IVideoLifeCallback callBack) {
        NativeAdAdapter adapter = (NativeAdAdapter) mAdapter;
        adapter.setVideoLifeCallback(callBack);
    }

    public void unregister() {
        // Acts only when a view is bound, so calling it twice, or before any registration, never
        // reaches the adapter.
        if (mBindView != null) {
            mBindView = null;
            if (mImpressHandler != null) {
                mImpressHandler.cancelCheck();
            }
            mImpressHandler = null;
            NativeAdAdapter adapter = (NativeAdAdapter) mAdapter;
            adapter.unregister();
        }
    }

    public void registerViewForInteraction(BaseNativeAdView nativeAdview,
                                           @NonNull List<View> clickViewList,
                                           @Nullable List<View> privacyInformationViewList) {

        unregister();

        if (nativeAdview == null) {
            return;
        }

        // Only the click list is checked for null entries; the privacy list may itself be null and
        // is handed to the adapter unchanged.
        for (View view : clickViewList) {
            if (view == null) {
                return;
            }
        }

        NativeAdAdapter adapter = (NativeAdAdapter) mAdapter;
        adapter.registerViewsWithLists(nativeAdview.getRegisterContainer(), clickViewList, privacyInformationViewList);
        bindImpressHandler(nativeAdview);
    }

    private void bindImpressHandler(ViewGroup bindView) {
        mBindView = bindView;
        /**
         * 处理曝光
         */
        mImpressHandler = new ViewImpressionTracker(mContext, mBindView, new ViewImpressionTracker.ImpressionCallback() {
            @Override
            public void onImpression() {
                if (!mShownLogged) {
                    mAdapter.onShowStart();
                    mShownLogged = true;
                }
            }
        });
        // Start checking the bound view's visibility
        mImpressHandler.cancelCheck();
        // The tracker's restartCheck is private, so its steps are done here: cancel any posted
        // task, then post a new VisibilityCheckTask, which polls until the view is visible on two
        // checks in a row.
        mImpressHandler.checkTask = mImpressHandler.new VisibilityCheckTask();
        mImpressHandler.handler.post(mImpressHandler.checkTask);
    }
}
