/*
 * Binds a list of ad records to a Banner. Each page loads its image with Glide, from a local file
 * when cachedFile finds one and from the server otherwise. The banner also gets a circle
 * indicator, and its playback is tied to the activity's lifecycle when the activity has one. start
 * is called last, after the adapter, indicator and observer are in place.
 */
package app.common.core.platform;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import app.platform.MapUtils;

import cn.welbero.measurement_speed.util.ApiGetHomeTopAd;

import com.bumptech.glide.Glide;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.io.File;
import java.util.List;

/**
 * Shows the home screen's top ads in a looping image banner.
 */
public class BannerHelper {
    /**
     * Ad image paths are relative and start with a slash.
     */
    public static final String IMAGE_BASE_URL = "https://api.example";

    /**
     * context builds the indicator and the cache path. activity is used only as a lifecycle owner.
     */
    public Context context;
    public Activity activity;

    public BannerHelper(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * The banner keeps the given list. Each image is read from the take_photo cache when it was
     * saved there under its file name, and otherwise from the server.
     */
    @SuppressWarnings("unchecked")
    public void show(Banner banner, List<ApiGetHomeTopAd.DataBean> ads) {
        banner.setAdapter(new BannerImageAdapter<ApiGetHomeTopAd.DataBean>(ads) {
            @Override
            public void onBindView(BannerImageHolder holder, ApiGetHomeTopAd.DataBean data, int position, int size) {
                // Checked on every bind, so an image saved later is picked up the next time its
                // page is shown.
                File cached = cachedFile(data.getImage());
                if (cached.isFile()) {
                    Glide.with(holder.imageView).load(cached).into(holder.imageView);
                } else {
                    // The relative path is appended as it is. For example, "/img/a.png" is added
                    // directly after the base.
                    Glide.with(holder.imageView).load(IMAGE_BASE_URL + data.getImage()).into(holder.imageView);
                }
            }
        });
        banner.setIndicator(new CircleIndicator(context));
        if (activity instanceof LifecycleOwner) {
            // Stops the loop while the screen is paused and releases it when destroyed.
            banner.addBannerLifecycleObserver((LifecycleOwner) activity);
        }
        banner.start();
    }

    /**
     * The cache names a file after the last path segment of the image, without its query.
     */
    public File cachedFile(String image) {
        // For "/ads/top/b1.jpg?v=3" the last segment is "b1.jpg?v=3" and the name is "b1.jpg".
        // split drops trailing empty parts, so for a path ending in "/" the segment before the
        // slash is used. A null image throws NullPointerException.
        String[] parts = image.split("/");
        String fileName = parts[parts.length - 1].split("\\?")[0];
        // The file does not have to exist, because the caller checks isFile.
        return new File(MapUtils.getCameraDirectory(context) + "/take_photo/", fileName);
    }
}
