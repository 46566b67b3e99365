/*
 * Puts AMap camera moves, the location marker and a traffic layer behind many screen-facing entry
 * points. These all lead into three helpers: centerOn animates to a point at LOCATION_ZOOM, moveTo
 * animates there at the current zoom, and placeLocationMarker keeps one marker per map in
 * locationMarkers. addTileOverlay builds a separate traffic layer whose tile URLs come from
 * trafficTiles. Only the map and the coordinates decide what the entry points do.
 */
package app.platform;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Camera moves, the user's location marker and the traffic tile layer on an AMap. The tileOverlay
 * that the screens pass along is their traffic layer; it is left as it is.
 */
public class MapMarkerHelper {
    /**
     * Zoom used when a screen first centres its map on a location.
     */
    public static final float LOCATION_ZOOM = 17f;

    /**
     * Traffic tiles, 256×256, with x, y and zoom filled in.
     */
    public static final String TRAFFIC_TILE_URL = "http://mt0.google.cn/vt/lyrs=m,traffic&hl=zh-CN&gl=cn&scale=2&x=%d&y=%d&z=%d";

    /**
     * One location marker per map; showing the location again moves it.
     */
    public static Map<AMap, Marker> locationMarkers = new WeakHashMap<>();

    // 按用户位置初始化地图
    public static void setupMap(Context context, TileOverlay tileOverlay, AMap map, double lat, double lng) {
        // Same effect as loadMapLayer and initTileOverlay: the camera animates to the point and
        // zooms to LOCATION_ZOOM.
        centerOn(map, lat, lng);
    }

    public static void loadMapLayer(Context context, TileOverlay tileOverlay, AMap map, double lat, double lng) {
        centerOn(map, lat, lng);
    }

    public static void initTileOverlay(Context context, TileOverlay tileOverlay, AMap map, double lat, double lng) {
        centerOn(map, lat, lng);
    }

    // 移动镜头，缩放不变
    public static void moveToLocation(Context context, TileOverlay tileOverlay, AMap map, double lat, double lng) {
        // Same effect as moveCamera and showPosition: the camera animates to the point and the
        // zoom stays as it is.
        moveTo(map, lat, lng);
    }

    public static void moveCamera(Context context, TileOverlay tileOverlay, AMap map, double lat, double lng) {
        moveTo(map, lat, lng);
    }

    public static void showPosition(Context context, TileOverlay tileOverlay, AMap map, double lat, double lng) {
        moveTo(map, lat, lng);
    }

    // 显示用户位置标记
    public static void showLocationMarker(Context context, TileOverlay tileOverlay, AMap map, double lat, double lng) {
        // Places or moves the marker without touching the camera.
        placeLocationMarker(map, lat, lng);
    }

    // 显示用户位置标记并居中
    public static void addUserLocationMarker(Context context, TileOverlay tileOverlay, AMap map, double lat, double lng) {
        // On repeated calls the single marker is moved and the camera centres on it again each
        // time.
        placeLocationMarker(map, lat, lng);
        centerOn(map, lat, lng);
    }

    /**
     * Adds a visible traffic layer and returns it, so the caller can show or hide it later. The
     * camera is not moved.
     */
    public static TileOverlay addTileOverlay(Context context, AMap map, double lat, double lng) {
        // Each call adds another layer, so the caller must keep the returned overlay to hide or
        // remove it later.
        return map.addTileOverlay(new TileOverlayOptions()
                .tileProvider(trafficTiles())
                .zIndex(1)
                .visible(true));
    }

    /**
     * Same as addTileOverlay.
     */
    public static TileOverlay addTrafficOverlay(Context context, AMap map, double lat, double lng) {
        return addTileOverlay(context, map, lat, lng);
    }

    public static UrlTileProvider trafficTiles() {
        // The provider reports 256×256 tiles, matching the tiles the URL returns.
        return new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                try {
                    // For x=3, y=5 and zoom=4, the URL ends in &x=3&y=5&z=4.
                    return new URL(String.format(TRAFFIC_TILE_URL, x, y, zoom));
                } catch (MalformedURLException e) {
                    // Gives no URL for a tile whose address cannot be built.
                    return null;
                }
            }
        };
    }

    public static void centerOn(AMap map, double lat, double lng) {
        // newLatLngZoom sets the target and zoom 17 in one animation.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), LOCATION_ZOOM));
    }

    public static void moveTo(AMap map, double lat, double lng) {
        // newLatLng changes only the target, so the zoom is kept.
        map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
    }

    public static void placeLocationMarker(AMap map, double lat, double lng) {
        LatLng position = new LatLng(lat, lng);
        // Keyed weakly by map, so an entry is dropped once its AMap is no longer referenced.
        Marker marker = locationMarkers.get(map);
        if (marker == null) {
            // The anchor (0.5, 1) puts the bottom middle of the icon on the position, and zIndex
            // 13 draws it above markers with a lower zIndex.
            marker = map.addMarker(new MarkerOptions().position(position).anchor(0.5f, 1f).zIndex(13));
            locationMarkers.put(map, marker);
        } else {
            // Reusing the marker keeps repeated updates from stacking copies on the map.
            marker.setPosition(position);
        }
    }
}
