/*
 * A zero-size view that sits inside an ad container and polls whether the target view is visible,
 * using ViewVisibilityChecker with the stored ad type. It starts polling when attached to a window
 * and stops when detached, checking once right away and then every second through a WeakHandler.
 * On the first visible check it stops polling and calls the impression callback. It also keeps the
 * click and creative view lists of the last binding, so a caller can remove their listeners before
 * binding again.
 */
package com.elravo.adn.huichuan.view.feed.event;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elravo.adn.huichuan.utils.WeakHandler;
import com.elravo.adn.huichuan.view.ViewVisibilityChecker;

import java.util.List;

public final class ImpressionView extends View implements WeakHandler.MessageListener {
    private static final int MSG_CHECK_VISIBLE = 0x00000001;
    public List<View> clickViews;
    public List<View> creativeViews;
    private WeakHandler handler = new WeakHandler(this);
    private Context context;
    private View targetView;
    private ImpressionCallback callback;

    private int adType;
    /**
     * True only between startPolling and stopPolling; it keeps a second attach from queuing a
     * second check chain.
     */
    private boolean polling = false;

    public ImpressionView(Context context, View targetView) {
        super(context);
        this.context = context;
        this.targetView = targetView;
        // Zero width and height, so adding it to the container does not change the layout.
        setLayoutParams(new ViewGroup.LayoutParams(0, 0));
    }

    /**
     * 开始轮询，判断当前View是否可见
     */
    private void startPolling() {
        if (!polling) {
            polling = true;
            // The first check runs without delay; later ones are spaced by the retry in onMessage.
            handler.sendEmptyMessage(MSG_CHECK_VISIBLE);
        }
    }

    /**
     * 停止轮询
     */
    private void stopPolling() {
        if (polling) {
            polling = false;
            // A null token removes every pending message, including the delayed retry.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onMessage(Message message) {
        if (message.what == MSG_CHECK_VISIBLE) {
            // A check that was already dequeued after polling stopped is dropped here.
            if (!polling) {
                return;
            }

            if (ViewVisibilityChecker.isVisible(targetView, adType)) {
                // Stopping before the callback fires means one impression per attach. A detach and
                // re-attach starts polling again and can report again.
                stopPolling();

                if (callback != null) {
                    callback.onImpression();
                }
            } else {
                // Not yet visible, so retry after 1000 ms. This repeats until visible or detached.
                handler.sendEmptyMessageDelayed(MSG_CHECK_VISIBLE, 1000);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPolling();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPolling();
    }

    public void setCallBack(ImpressionCallback callBack) {
        this.callback = callBack;
    }

    public void setRefClickViews(List<View> list) {
        clickViews = list;
    }

    public void setRefCreativeViews(@Nullable List<View> list) {
        creativeViews = list;
    }

    private void clearClickListeners() {
        setClickListeners(clickViews, null);
        setClickListeners(creativeViews, null);
    }

    /**
     * A null or empty list does nothing. Passing a null listener clears the listener on every view
     * in the list.
     */
    public static void setClickListeners(List<View> list, View.OnClickListener onClickListener) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (View v : list) {
            v.setOnClickListener(onClickListener);
        }
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public interface ImpressionCallback {

        /**
         * 曝光
         */
        void onImpression();
    }
}
