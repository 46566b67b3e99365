/*
 * Starts the PictureSelector image screens from an activity: the camera alone, or a multi-select
 * gallery with or without a camera tile. Each call builds one request with the shared
 * image-loading engine and a portrait lock, then hands control to the library. The chosen images
 * come back to the activity under the request code passed to forResult.
 */
package app.platform;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

public class ImagePicker {

    /**
     * Camera capture reports under REQUEST_CAMERA, which differs from the code the two gallery
     * calls use.
     */
    public void takePhoto(Activity context, int maxCount) {
        PictureSelector.create(context)
                .openCamera(PictureMimeType.ofImage())
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .loadImageEngine(ImageEngineProvider.getEngine())
                .forResult(PictureConfig.REQUEST_CAMERA);
    }
    public void pickImagesWithCamera(Activity context, int maxCount) {

        // Both gallery calls report under CHOOSE_REQUEST, so the activity cannot tell them apart
        // by request code. They differ only in isCamera, which shows a camera tile here and not in
        // pickImages.
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(ImageEngineProvider.getEngine())
                .selectionMode(PictureConfig.MULTIPLE)
                .isPageStrategy(false)
                .isWeChatStyle(true)
                .isCamera(true)
                .maxSelectNum(maxCount)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//竖屏
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    public void pickImages(Activity context, int maxCount) {

        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(ImageEngineProvider.getEngine())
                .selectionMode(PictureConfig.MULTIPLE)
                .isPageStrategy(false)
                .isWeChatStyle(true)
                .isCamera(false)
                .maxSelectNum(maxCount)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//竖屏
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }
}
