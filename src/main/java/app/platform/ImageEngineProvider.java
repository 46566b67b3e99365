/*
 * Implements PictureSelector's ImageEngine so that every picker view loads through Glide. Plain
 * and GIF loads go straight into the view, and folder covers and grid thumbnails are sized and
 * cropped first. Previews go through loadPreview, which chooses between the normal ImageView and
 * the scrollable long-image view once the decoded bitmap's size is known. getInstance and
 * getEngine share one instance kept in a static field, while createEngine and create return new
 * ones; the engine has no other fields, so each instance behaves the same.
 */
package app.platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import cn.welbero.measurement_speed.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector's image engine: loads the gallery's pictures with Glide.
 */
public class ImageEngineProvider implements ImageEngine {
    /**
     * Filled by the first getInstance call and reused after that.
     */
    public static ImageEngineProvider instance;

    public static ImageEngineProvider getInstance() {
        if (instance == null) {
            instance = new ImageEngineProvider();
        }
        return instance;
    }

    public static ImageEngineProvider getEngine() {
        return getInstance();
    }

    /**
     * Unlike getInstance, returns a new engine on every call.
     */
    public static ImageEngineProvider createEngine() {
        return new ImageEngineProvider();
    }

    public static ImageEngineProvider create() {
        return new ImageEngineProvider();
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // No size or crop is set, so Glide sizes the image for the view as it stands.
        Glide.with(context).load(url).into(imageView);
    }

    // 预览图片，长图交给 longImageView
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // The callback lets the picker show and hide its loading indicator around the preview.
        loadPreview(context, url, imageView, longImageView, callback);
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView) {
        // Same preview path, with no loading callback.
        loadPreview(context, url, imageView, longImageView, null);
    }

    // 相册目录封面
    @Override
    public void loadFolderImage(@NonNull final Context context, @NonNull String url, @NonNull final ImageView imageView) {
        // Loaded as a Bitmap because RoundedBitmapDrawableFactory builds the rounded cover from a
        // Bitmap.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .centerCrop()
                .sizeMultiplier(0.5f)
                .placeholder(R.drawable.picture_image_placeholder)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Replaces the default setResource so the cover is shown through a rounded
                        // drawable rather than the raw bitmap; the corner radius is in pixels.
                        RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        rounded.setCornerRadius(8);
                        imageView.setImageDrawable(rounded);
                    }
                });
    }

    @Override
    public void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // asGif decodes the animated frames so the GIF plays in the view.
        Glide.with(context).asGif().load(url).into(imageView);
    }

    // 列表缩略图
    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Thumbnails are requested at 200×200 and centre-cropped, so every grid cell is filled
        // without distortion.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .placeholder(R.drawable.picture_image_placeholder)
                .into(imageView);
    }

    /**
     * A long image goes to longImageView, which can scroll and zoom it; any other to imageView. The
     * callback, when given, hears when loading starts and ends.
     */
    public void loadPreview(Context context, String url, final ImageView imageView,
                            final SubsamplingScaleImageView longImageView, final OnImageCompleteCallback callback) {
        // Loaded as a Bitmap because its width and height decide whether the long-image view is
        // used.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(new ImageViewTarget<Bitmap>(imageView) {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        // The super call shows the placeholder before the callback is told that
                        // loading started.
                        super.onLoadStarted(placeholder);
                        if (callback != null) {
                            callback.onShowLoading();
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed load also hides the indicator, so it never stays on after an
                        // error.
                        super.onLoadFailed(errorDrawable);
                        if (callback != null) {
                            callback.onHideLoading();
                        }
                    }

                    @Override
                    protected void setResource(@Nullable Bitmap resource) {
                        // Hidden before the null check, so even a cleared load ends the indicator.
                        if (callback != null) {
                            callback.onHideLoading();
                        }
                        // Glide passes null when the target is cleared; nothing is shown then.
                        if (resource == null) {
                            return;
                        }
                        // isLong is false whenever no longImageView is given, so such callers
                        // always get imageView.
                        boolean isLong = longImageView != null
                                && MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                        if (longImageView != null) {
                            // Both views are switched every time because the same pair may still
                            // be showing the previous picture.
                            longImageView.setVisibility(isLong ? View.VISIBLE : View.GONE);
                        }
                        imageView.setVisibility(isLong ? View.GONE : View.VISIBLE);
                        if (isLong) {
                            longImageView.setQuickScaleEnabled(true);
                            longImageView.setZoomEnabled(true);
                            // A centre-crop minimum scale keeps the image from being zoomed out
                            // past filling the view.
                            longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                            // Every long image starts from the same fixed state: scale 0, centre
                            // (0, 0), orientation 0.
                            longImageView.setImage(ImageSource.bitmap(resource), new ImageViewState(0, new PointF(0, 0), 0));
                        } else {
                            imageView.setImageBitmap(resource);
                        }
                    }
                });
    }
}
