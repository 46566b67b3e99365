// Robolectric's VideoView shadow, kept for VideoViews beside SurfaceStandIn (whose surface callbacks they get too).
package stub.device;

import android.widget.VideoView;

import org.robolectric.annotation.Implements;

@Implements(VideoView.class)
public class VideoStandIn extends SurfaceStandIn {
}
