/*
 * Forwards to MapUtils, so callers in this package get the same camera cache directory and the
 * same drawable-to-bitmap drawing as the map screens.
 */
package app.platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class AppUtils {

    /**
     * The directory that holds the app's take_photo cache, the same one MapUtils.getCameraDirectory
     * gives the other screens, so cached images are found wherever they were saved.
     */
    public static String getAppFilesPath(Context context) {
        return MapUtils.getCameraDirectory(context);
    }

    /**
     * Draws the drawable at its intrinsic size into a new bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        return MapUtils.drawableToBitmap(drawable);
    }
}
