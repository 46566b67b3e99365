// Stand-in for the display's surfaces (a device): a SurfaceView's surface is created, and sized to the view, when the
// view is attached to its window, and its holder's callbacks are told so as the system tells them. Registered for the
// tests and the launcher in robolectric.properties. It extends Robolectric's VideoView shadow (a VideoView is a
// SurfaceView, and its shadow must be this class to be called here): VideoStandIn keeps that shadow for VideoViews.
package stub.device;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVideoView;

@Implements(SurfaceView.class)
public class SurfaceStandIn extends ShadowVideoView {

    @RealObject
    private SurfaceView view;

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        // The holder's callbacks run at once, inside attach, with the view's size at that moment
        // (zero before layout); Android makes the surface later, once the view is laid out and
        // shown.
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
    }

    // declared here again: Robolectric looks for a SurfaceView's methods only in the shadows that implement SurfaceView
    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return super.getHolder();
    }
}
