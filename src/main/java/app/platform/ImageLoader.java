/*
 * Builds Glide requests for plain and rounded images and sends them all through into. When a
 * progress bar is set and showProgress is on, into shows the bar and attaches a listener that
 * hides it once the load ends either way.
 */
package app.platform;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * Loads images from a URL into an ImageView with Glide.
 */
public class ImageLoader {
    public ProgressBar progressBar;
    /**
     * When true the progress bar is shown while loading and hidden once the image loaded or failed.
     */
    public boolean showProgress;

    public ImageLoader() {
    }

    public ImageLoader(ProgressBar progressBar, boolean showProgress) {
        this.progressBar = progressBar;
        this.showProgress = showProgress;
    }

    public void load(Context context, ImageView imageView, String url) {
        // load and loadImage build the same request; both end in into.
        into(Glide.with(context).load(url), imageView);
    }

    public void loadImage(Context context, ImageView imageView, String url) {
        into(Glide.with(context).load(url), imageView);
    }

    /**
     * radius is the corner radius in pixels.
     */
    public void loadRoundedImage(Context context, ImageView imageView, String url, int radius) {
        // Only RoundedCorners is set, so Glide adds no crop for the view's scale type and the
        // corners of the whole decoded image are rounded.
        into(Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(new RoundedCorners(radius))), imageView);
    }

    public void into(RequestBuilder<Drawable> request, ImageView imageView) {
        // When either condition fails, the bar's visibility is left untouched.
        if (progressBar != null && showProgress) {
            progressBar.setVisibility(View.VISIBLE);
            // listener replaces any listener already on the builder rather than adding another.
            request = request.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    // Returning false lets Glide carry on as usual, showing the error drawable or
                    // setting the image once the bar is hidden.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            });
        }
        request.into(imageView);
    }
}
