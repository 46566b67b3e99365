/*
 * Retries a failed QR image load by having DealListActivity request the QR code again, up to a
 * limit checked against the activity's shared retryCount.
 */
package cn.welbero.measurement_speed;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class QrCodeImageListener implements RequestListener<Drawable> {
    public final QrCodeCallback callback;

    public QrCodeImageListener(QrCodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // 图片加载失败时的逻辑
        if (DealListActivity.getRetryCount(callback.activity) == 3) return false;
        DealListActivity.incrementRetryCount(callback.activity);
        DealListActivity.loadQrCodeFor(callback.activity, callback.dealId, callback.imageView);
        // Returning true marks the failure as handled, so Glide doesn't apply the error drawable
        // while the new request is in flight.
        return true;
    }
    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide set the loaded drawable on the ImageView.
        return false;
    }
}
