// Stand-in for the AMap SDK's map controller: keeps the camera and all overlays in memory, answers
// projections from the camera and the view size, turns taps and drags on the view into click and
// camera events, and feeds the my-location layer from a location client. Nothing is rendered.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;
    private static final int MARKER_HIT_DP = 20;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    // Starts on the same plain farmland spot the location stand-in uses by default.
    private CameraPosition camera = new CameraPosition(new LatLng(45.75, 126.63), 10f, 0f, 0f);

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Text> texts = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();

    private boolean trafficEnabled;
    private boolean mapTextShown = true;

    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private AMapLocationClient myLocationClient;
    private AMapLocationClientOption myLocationOption;
    private boolean myLocationFixed;

    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapTouchListener mapTouchListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, mapWidth(), mapHeight());
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(camera, mapWidth(), mapHeight()));
    }

    // No animation: the camera jumps to the end position and both change callbacks run.
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Text addText(TextOptions options) {
        Text text = new Text(options, texts);
        texts.add(text);
        return text;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, tileOverlays);
        tileOverlays.add(overlay);
        return overlay;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void showMapText(boolean show) {
        mapTextShown = show;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style != null ? style : new MyLocationStyle();
        if (myLocationOption != null) {
            myLocationOption.setInterval(myLocationStyle.getInterval());
        }
    }

    // Turns the my-location layer on or off; while on, fixes come at the style's interval.
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled && myLocationClient == null) {
            myLocationFixed = false;
            myLocationClient = new AMapLocationClient(mapView.getContext());
            myLocationOption = new AMapLocationClientOption();
            myLocationOption.setInterval(myLocationStyle.getInterval());
            myLocationClient.setLocationOption(myLocationOption);
            myLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    onMyLocation(location);
                }
            });
            myLocationClient.startLocation();
        } else if (!enabled) {
            stopMyLocation();
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    // Draws the map view (its background and children; there are no map tiles) into a bitmap of
    // the view's size and hands it over on the main thread.
    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(mapWidth(), mapHeight(), Bitmap.Config.ARGB_8888);
                mapView.draw(new Canvas(bitmap));
                if (listener != null) {
                    listener.onMapScreenShot(bitmap);
                    // Overlays are missing from the shot as well, though the SDK's screenshot
                    // shows them.
                    listener.onMapScreenShot(bitmap, 1);
                }
            }
        });
    }

    private void setCamera(CameraPosition position) {
        camera = position;
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(position);
            // Both callbacks run for every change, each drag step included, where the SDK calls
            // onCameraChange during a move and onCameraChangeFinish once when it ends.
            cameraChangeListener.onCameraChangeFinish(position);
        }
    }

    private void onMyLocation(AMapLocation location) {
        if (!myLocationEnabled) {
            return;
        }
        // Only the first fix moves the camera, for every type but SHOW; in the SDK the follow and
        // rotate types, apart from the no-centre ones, keep centring on each fix.
        if (!myLocationFixed && location.getErrorCode() == 0
                && myLocationStyle.getMyLocationType() != MyLocationStyle.LOCATION_TYPE_SHOW) {
            moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        }
        myLocationFixed = true;
        if (myLocationChangeListener != null) {
            myLocationChangeListener.onMyLocationChange(location);
        }
    }

    private void stopMyLocation() {
        if (myLocationClient != null) {
            myLocationClient.stopLocation();
            myLocationClient.onDestroy();
            myLocationClient = null;
            myLocationOption = null;
        }
    }

    private int mapWidth() {
        int width = mapView.getWidth();
        return width > 0 ? width : mapView.getResources().getDisplayMetrics().widthPixels;
    }

    private int mapHeight() {
        int height = mapView.getHeight();
        return height > 0 ? height : mapView.getResources().getDisplayMetrics().heightPixels;
    }

    void restoreCamera(CameraPosition position) {
        camera = position;
    }

    void destroy() {
        stopMyLocation();
        markers.clear();
        polygons.clear();
        polylines.clear();
        texts.clear();
        tileOverlays.clear();
    }

    // Touches from the view: every event goes to the touch listener; a drag pans the camera when
    // scroll gestures are on; a tap hits the top visible marker near it, or else clicks the map.
    void onTouch(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
        int slop = ViewConfiguration.get(mapView.getContext()).getScaledTouchSlop();
        // Only one-finger drags and taps are handled; the SDK's map also zooms on pinch and double
        // tap and rotates and tilts with two fingers.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    dragging = true;
                }
                if (dragging && uiSettings.scrollGesturesEnabled) {
                    // Panning stops when the finger lifts; the SDK's map keeps gliding after a
                    // fling.
                    pan(lastX - event.getX(), lastY - event.getY());
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    tap(event.getX(), event.getY());
                }
                dragging = false;
                break;
            default:
                break;
        }
    }

    private void pan(float dx, float dy) {
        double scale = WebMercator.scale(camera.zoom);
        double[] center = WebMercator.toWorld(camera.target);
        LatLng target = WebMercator.fromWorld(center[0] + dx / scale, center[1] + dy / scale);
        setCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
    }

    private void tap(float x, float y) {
        Projection projection = getProjection();
        DisplayMetrics metrics = mapView.getResources().getDisplayMetrics();
        double radius = MARKER_HIT_DP * metrics.density;
        // A hit is a fixed 20 dp circle around the position, 60 px at density 3, not the icon's
        // bounds, and the last added marker wins rather than the one drawn on top by zIndex.
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            if (Math.hypot(p.x - x, p.y - y) <= radius) {
                if (markerClickListener != null) {
                    // The returned value is ignored, so a false result brings none of the SDK's
                    // default handling, such as showing the info window.
                    markerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }
}
