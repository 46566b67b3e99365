// Stand-in for the AMap search SDK's geocoder: reverse geocoding answers with the nearest entry of
// the place list (see PlaceBook), delivered later on the main looper to the listener set by then.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceBook;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int code = AMapException.CODE_AMAP_SUCCESS;
                try {
                    result = search(query);
                } catch (AMapException e) {
                    code = e.getErrorCode();
                }
                if (listener != null) {
                    listener.onRegeocodeSearched(result, code);
                }
            }
        });
    }

    private static RegeocodeResult search(RegeocodeQuery query) throws AMapException {
        if (query == null || query.getPoint() == null) {
            throw new AMapException("no point to look up", AMapException.CODE_AMAP_INVALID_PARAMS);
        }
        List<PlaceBook.Place> places;
        try {
            places = PlaceBook.load();
        } catch (IOException e) {
            throw new AMapException(e.getMessage(), AMapException.CODE_AMAP_PLACES_UNAVAILABLE);
        }
        PlaceBook.Place place = PlaceBook.nearest(places, query.getPoint().getLatitude(), query.getPoint().getLongitude());
        if (place == null) {
            throw new AMapException("the place list is empty", AMapException.CODE_AMAP_PLACES_UNAVAILABLE);
        }
        return new RegeocodeResult(new RegeocodeAddress(place.formatAddress(), place.city));
    }
}
