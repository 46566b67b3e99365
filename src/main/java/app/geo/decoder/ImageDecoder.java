/*
 * Contract for turning the image at a Uri into a Bitmap.
 */
package app.geo.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface ImageDecoder {

    Bitmap decode(Context context, Uri uri) throws Exception;
}
