/*
 * Read-only facade over one AdProduct for code that renders an ad. Some getters forward to
 * AdProduct's public getters, and the rest read its dataStore directly with the same keys and
 * defaults as AdProduct's private getters. Image is the value type stored under the icon, cover
 * and ad-choices keys, carrying a URL, width, height and aspect ratio. getCover and getCovers
 * apply their own rules to the stored cover list.
 */
package com.elravo.sdk.business.ad;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class SdkAssets {
    public final AdProduct mProduct;

    public SdkAssets(@NonNull AdProduct product) {
        mProduct = product;
    }

    /**
     * Gets the slot key
     *
     * @return slot key
     */
    public String getSlotKey() {
        return mProduct.getSlotKey();
    }

    public int getAdnId() {
        return mProduct.getAdnId();
    }

    public String getAssetId() {
        return mProduct.getAssetId();
    }

    public boolean isVideo() {
        return mProduct.isVideo();
    }

    public String getTitle() {
        return mProduct.getTitle();
    }

    public String getDescription() {
        return mProduct.getDescription();
    }

    public String getCallToAction() {
        return mProduct.getCallToAction();
    }

    public double getPrice() {
        return mProduct.getPrice();
    }

    @Nullable
    public Image getIcon() {
        return mProduct.getIcon();
    }

    @Nullable
    public Image getAdChoicesIcon() {
        // Reads the store directly and returns null when no ad-choices icon has been stored.
        return mProduct.dataStore.get(AdProduct.AD_CHOICES_ICON_KEY, null);
    }

    /**
     * Returns the first cover, or null when the cover list is null or empty.
     */
    @Nullable
    public Image getCover() {
        List<Image> images = mProduct.getCovers();
        // Checks for an empty list as well as null, so no index is read from a list with no
        // elements.
        if (images == null || images.isEmpty()) {
            return null;
        }
        return images.get(0);
    }

    @Nullable
    public List<Image> getCovers() {
        List<Image> images = mProduct.getCovers();
        // Returns the list only when it holds exactly three images. With one stored image this
        // returns null while getCover still returns that image, and a null list passes through as
        // null.
        if (images != null && images.size() != 3) {
            return null;
        }
        return images;
    }

    public static class Image {
        private final String url;
        private final int width;
        private final int height;
        private final double scale;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
            // Multiplying by 1.0 forces floating-point division, so 3x2 gives 1.5 rather than 1,
            // and 1280x720 gives about 1.778. A height of 0 gives -1.0 instead of dividing by
            // zero.
            this.scale = height != 0 ? width * 1.0 / height : -1.0;
        }

        public Image(String url, int width, int height, double scale) {
            this.url = url;
            this.width = width;
            this.height = height;
            // The caller's scale is stored as given and is not checked against width and height.
            this.scale = scale;
        }

        /**
         * @return width/height, or -1.0 if height is zero.
         */
        public double getScale() {
            return scale;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * 广告的style
     */
    public int getAdStyle() {
        return mProduct.getStyle();
    }


    public String getSubTitle() {
        return mProduct.dataStore.get(AdProduct.SUB_TITLE_KEY, "");
    }

    /**
     * Gets ad logo
     *
     * @return ad logo bitmap
     */
    @Nullable
    public Bitmap getAdLogo() {
        return mProduct.dataStore.get(AdProduct.AD_LOGO_KEY, null);
    }

    public Double getRating() {
        // Returns a boxed Double, defaulting to 0.0 when no rating has been stored.
        return mProduct.dataStore.get(AdProduct.RATING_KEY, 0D);
    }

    public String getSource() {
        return mProduct.getSource();
    }

    public int getCreateType() {
        return mProduct.getCreateType();
    }

    public boolean isReplacePolicy() {
        // Only a stored 1 means replaceable. The default -1 reads as false, the same rule as in
        // AdProduct.
        return mProduct.dataStore.get(AdProduct.REPLACE_POLICY_KEY, -1) == 1;
    }

    public boolean isAppAd() {
        // Only a stored 1 counts as an app ad. The value 2, which AdProduct treats as a mini
        // program, gives false here.
        return mProduct.dataStore.get(AdProduct.APP_AD_KEY, -1) == 1;
    }

    public String getAdnPlacementId() {
        return mProduct.getAdnPlacementId();
    }

    public long getExpiredTime() {
        return mProduct.getExpiredTime();
    }
}
