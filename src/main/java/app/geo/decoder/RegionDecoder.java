/*
 * Contract for decoding parts of an image: init takes a Uri and returns a Point, then decodeRegion
 * takes a rectangle and a sample size.
 */
package app.geo.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

public interface RegionDecoder {

    Point init(Context context, Uri uri) throws Exception;

    Bitmap decodeRegion(Rect rect, int sampleSize);

    boolean isReady();

    void recycle();
}
