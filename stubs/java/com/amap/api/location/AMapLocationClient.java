// Stand-in for the AMap SDK's location client: no GPS or network positioning. Fixes come from the
// system property "amap.location", a track "lat,lng;lat,lng;...": one point per interval of the
// option on the main looper, staying on the last point (one fix in all for a one-shot option).
// Unset, it reports one fixed test position. Speed and bearing follow from the move between fixes;
// the address is the nearest entry of the place list.
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.services.core.PlaceBook;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private static final String TRACK_PROPERTY = "amap.location";
    private static final double DEFAULT_LATITUDE = 45.75;
    private static final double DEFAULT_LONGITUDE = 126.63;
    // What the simulated receiver reports for every fix.
    private static final float ACCURACY_METRES = 5f;
    private static final int SATELLITES = 10;
    private static final double EARTH_RADIUS = 6371008.8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private List<double[]> track;
    private int step;
    private double[] previous;
    private float bearing;
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            deliver();
        }
    };

    /**
     * The context is ignored; the SDK's client needs it to reach the device's location services.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    // Starts the track again from its first point.
    public void startLocation() {
        stopLocation();
        track = readTrack();
        step = 0;
        previous = null;
        bearing = 0f;
        started = true;
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver() {
        if (!started) {
            return;
        }
        double[] point = track.get(Math.min(step, track.size() - 1));
        step++;
        if (option.isOnceLocation()) {
            started = false;
        } else {
            handler.postDelayed(tick, Math.max(1, option.getInterval()));
        }
        AMapLocation fix = buildFix(point);
        previous = point;
        if (listener != null) {
            listener.onLocationChanged(fix);
        }
    }

    private AMapLocation buildFix(double[] point) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(point[0]);
        fix.setLongitude(point[1]);
        fix.setAccuracy(ACCURACY_METRES);
        fix.setSatellites(SATELLITES);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        float speed = 0f;
        if (previous != null) {
            double distance = distance(previous, point);
            if (distance > 0) {
                // Speed in m/s comes from the move over one interval, not from the receiver as in
                // the SDK: 20 m between fixes 2000 ms apart gives 10 m/s.
                speed = (float) (distance / (Math.max(1, option.getInterval()) / 1000.0));
                // With no move the last bearing is kept, where the SDK reports the receiver's
                // bearing.
                bearing = initialBearing(previous, point);
            }
        }
        fix.setSpeed(speed);
        fix.setBearing(bearing);
        if (option.isNeedAddress()) {
            fillAddress(fix);
        }
        return fix;
    }

    private static void fillAddress(AMapLocation fix) {
        try {
            // The address comes from the local place list, where the SDK asks its
            // reverse-geocoding service over the network.
            PlaceBook.Place place = PlaceBook.nearest(PlaceBook.load(), fix.getLatitude(), fix.getLongitude());
            if (place == null) {
                return;
            }
            fix.setCity(place.city);
            fix.setDistrict(place.district);
            fix.setAddress(place.formatAddress());
            Bundle extras = new Bundle();
            extras.putString("Address", place.formatAddress());
            fix.setExtras(extras);
        } catch (IOException e) {
            // No place list: the fix goes out without an address.
        }
    }

    private static List<double[]> readTrack() {
        List<double[]> points = new ArrayList<>();
        String value = System.getProperty(TRACK_PROPERTY);
        if (value == null || value.trim().isEmpty()) {
            points.add(new double[]{DEFAULT_LATITUDE, DEFAULT_LONGITUDE});
            return points;
        }
        for (String part : value.split(";")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            String[] pair = part.split(",");
            try {
                if (pair.length != 2) {
                    throw new NumberFormatException();
                }
                points.add(new double[]{Double.parseDouble(pair[0].trim()), Double.parseDouble(pair[1].trim())});
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(TRACK_PROPERTY + ": expected lat,lng but got \"" + part + "\"");
            }
        }
        if (points.isEmpty()) {
            throw new IllegalArgumentException(TRACK_PROPERTY + " holds no point");
        }
        return points;
    }

    private static double distance(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // Compass direction in degrees [0, 360) from a towards b.
    private static float initialBearing(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }
}
