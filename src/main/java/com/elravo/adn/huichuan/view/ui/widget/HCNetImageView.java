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
    private NetImageLoaderListener loaderListener;
    private Bitmap placeHolderBitmap;
    private int placeHolderResId;

    public HCNetImageView(Context context) {
        super(context);
    }

    public static void onLoadFailed(HCNetImageView imageView) {
        imageView.showPlaceHolder();
    }

    public static NetImageLoaderListener getLoaderListener(HCNetImageView hCNetImageView) {
        return hCNetImageView.loaderListener;
    }

    public static int getPlaceHolderResId(HCNetImageView hCNetImageView) {
        return hCNetImageView.placeHolderResId;
    }

    public static Bitmap getPlaceHolderBitmap(HCNetImageView hCNetImageView) {
        return hCNetImageView.placeHolderBitmap;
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

    public final void loadUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            showPlaceHolder();
        } else {
            ThreadUtils.execute(new Runnable() {
                public final void run() {
                    HttpClient.get(url, new HttpCallback() {
                        public final void onError(Throwable th, String str) {
                            onLoadFailed(HCNetImageView.this);
                        }

                        public final void onBodyReceived(byte[] bArr) {
                            final Bitmap decodeBitmap = ThreadUtils2.decodeBitmap(bArr);
                            if (decodeBitmap != null && !decodeBitmap.isRecycled()) {
                                ThreadUtils2.runOnUiThread(new Runnable() {
                                    public final void run() {
                                        HCNetImageView.this.setBitmap(decodeBitmap);
                                        if (getLoaderListener(HCNetImageView.this) != null) {
                                            getLoaderListener(HCNetImageView.this).onComplete(true, decodeBitmap);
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

    public void setPlaceHolderImage(int placeHolderResId2) {
        placeHolderResId = placeHolderResId2;
        setImageResource(this.placeHolderResId);
    }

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

    public interface NetImageLoaderListener {
        @UiThread
        void onComplete(boolean z, Bitmap bitmap);
    }
}
