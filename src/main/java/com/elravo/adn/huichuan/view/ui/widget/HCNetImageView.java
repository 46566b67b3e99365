/*
 * An image view that fills itself from a URL, with a fallback placeholder. loadUrl runs the HTTP
 * request on a background thread and decodes the response body. A usable bitmap is applied on the
 * UI thread; an empty URL, a network error or a failed decode all end in showPlaceHolder. In both
 * outcomes the optional listener is told the result on the UI thread.
 */
package com.elravo.adn.huichuan.view.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.elravo.adn.huichuan.utils.ThreadUtils;
import com.elravo.adn.huichuan.utils.ThreadUtils2;
import com.elravo.adn.huichuan.utils.http.HttpCallback;
import com.elravo.adn.huichuan.utils.http.HttpClient;

public class HCNetImageView extends ImageView {
    /**
     * The listener is optional; when it is null, results are only shown and no one is told.
     */
    private NetImageLoaderListener loaderListener;
    private Bitmap placeHolderBitmap;
    /**
     * A value above zero takes precedence over placeHolderBitmap in showPlaceHolder, even when
     * both are set.
     */
    private int placeHolderResId;

    public HCNetImageView(Context context) {
        super(context);
    }

    /**
     * Static accessors that take the view as an argument; the anonymous callbacks in loadUrl and
     * showPlaceHolder reach the private members through them.
     */
    public static void onLoadFailed(HCNetImageView imageView) {
        imageView.showPlaceHolder();
    }

    public static NetImageLoaderListener getLoaderListener(HCNetImageView imageView) {
        return imageView.loaderListener;
    }

    public static int getPlaceHolderResId(HCNetImageView imageView) {
        return imageView.placeHolderResId;
    }

    public static Bitmap getPlaceHolderBitmap(HCNetImageView imageView) {
        return imageView.placeHolderBitmap;
    }

    public void setBitmap(@NonNull Bitmap bitmap) {
        setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    public void setNetImageLoaderListener(NetImageLoaderListener listener) {
        loaderListener = listener;
    }

    public void setPlaceHolderImage(Bitmap placeHolderBitmap) {
        this.placeHolderBitmap = placeHolderBitmap;
        setBitmap(this.placeHolderBitmap);
    }

    public HCNetImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An empty or null URL skips the network and goes straight to the placeholder. The view's
     * current image stays in place while a request is in flight.
     */
    public final void loadUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            showPlaceHolder();
        } else {
            ThreadUtils.execute(new Runnable() {
                public final void run() {
                    HttpClient.get(url, new HttpCallback() {
                        public final void onError(Throwable e, String errorMsg) {
                            onLoadFailed(HCNetImageView.this);
                        }

                        public final void onBodyReceived(byte[] body) {
                            // A null result or a recycled bitmap is treated the same as a network
                            // error.
                            final Bitmap bitmap = ThreadUtils2.decodeBitmap(body);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                // The body callback may arrive off the main thread, so the view is
                                // only touched inside runOnUiThread.
                                ThreadUtils2.runOnUiThread(new Runnable() {
                                    public final void run() {
                                        HCNetImageView.this.setBitmap(bitmap);
                                        if (getLoaderListener(HCNetImageView.this) != null) {
                                            getLoaderListener(HCNetImageView.this).onComplete(true, bitmap);
                                        }
                                    }
                                });
                            } else {
                                onLoadFailed(HCNetImageView.this);
                            }
                        }
                    });
                }
            });
        }
    }

    public void setPlaceHolderImage(int placeHolderResId) {
        this.placeHolderResId = placeHolderResId;
        setImageResource(this.placeHolderResId);
    }

    /**
     * This may be called from the network callback, so all work is posted to the UI thread. The
     * fallback order is resource id, then bitmap, then hiding the view. The listener always gets
     * (false, null), even when a placeholder was shown.
     */
    private void showPlaceHolder() {
        ThreadUtils2.runOnUiThread(new Runnable() {
            public final void run() {
                if (getPlaceHolderResId(HCNetImageView.this) > 0) {
                    HCNetImageView.this.setImageResource(getPlaceHolderResId(HCNetImageView.this));
                } else if (getPlaceHolderBitmap(HCNetImageView.this) != null) {
                    HCNetImageView.this.setBitmap(getPlaceHolderBitmap(HCNetImageView.this));
                } else {
                    HCNetImageView.this.setVisibility(GONE);
                }
                if (getLoaderListener(HCNetImageView.this) != null) {
                    getLoaderListener(HCNetImageView.this).onComplete(false, null);
                }
            }
        });
    }

    /**
     * Both paths in this class deliver onComplete through runOnUiThread. The bitmap is non-null
     * only when success is true.
     */
    public interface NetImageLoaderListener {
        @UiThread
        void onComplete(boolean success, Bitmap bitmap);
    }
}
