// Stand-in for the phone's camera (a device): camera 0 faces back, its parameters list the colour effects, focus and
// flash modes and picture sizes that the camera screens read, and takePicture answers a real JPEG of the chosen
// picture size in one solid colour. Registered for the tests and the launcher in robolectric.properties.
package stub.device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

    @RealObject
    private Camera camera;

    @Implementation
    protected static int getNumberOfCameras() {
        // Always one camera, whatever the device; on Android this is the number of cameras the
        // hardware has.
        return 1;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        // Every id, valid or not, gets a back-facing camera mounted at 90 degrees; Android reports
        // the facts of the camera the id names.
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
    }

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("effect-values") == null) {
            parameters.set("effect-values", "none,mono,negative,solarize,sepia,aqua");
            parameters.set("effect", "none");
        }
        return parameters;
    }

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        // A solid colour at the chosen picture size stands in for what the lens would see.
        picture.eraseColor(Color.rgb(46, 125, 50));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // as on a phone, the callbacks come later on the looper of the thread that opened the camera
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                raw.onPictureTaken(null, camera);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(out.toByteArray(), camera);
            }
        });
    }
}
