// Stand-in for the AMap search SDK's POI search: keyword search over the place list (see PlaceBook).
// A place matches when its name or full address contains the keyword and, if a city is given, its
// city or district contains that city. One page of hits goes to the listener later on the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceBook;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private static final int PAGE_SIZE = 20;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    // Keyword, category (unused: the place list has none) and city; city limiting is kept as set.
    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageNum;
        private boolean cityLimit;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                int code = AMapException.CODE_AMAP_SUCCESS;
                try {
                    result = search(query);
                } catch (AMapException e) {
                    code = e.getErrorCode();
                }
                if (listener != null) {
                    listener.onPoiSearched(result, code);
                }
            }
        });
    }

    private static PoiResult search(Query query) throws AMapException {
        if (query == null || query.keyword == null || query.keyword.trim().isEmpty()) {
            throw new AMapException("no keyword", AMapException.CODE_AMAP_INVALID_PARAMS);
        }
        List<PlaceBook.Place> places;
        try {
            places = PlaceBook.load();
        } catch (IOException e) {
            throw new AMapException(e.getMessage(), AMapException.CODE_AMAP_PLACES_UNAVAILABLE);
        }
        String keyword = query.keyword.trim();
        String city = query.city == null ? "" : query.city.trim();
        List<PoiItem> hits = new ArrayList<>();
        for (PlaceBook.Place place : places) {
            if (!place.name.contains(keyword) && !place.formatAddress().contains(keyword)) {
                continue;
            }
            if (!city.isEmpty() && !place.city.contains(city) && !place.district.contains(city)) {
                continue;
            }
            hits.add(new PoiItem(place.name, place.address, new LatLonPoint(place.latitude, place.longitude)));
        }
        ArrayList<PoiItem> page = new ArrayList<>();
        int from = Math.max(0, query.pageNum) * PAGE_SIZE;
        for (int i = from; i < hits.size() && i < from + PAGE_SIZE; i++) {
            page.add(hits.get(i));
        }
        return new PoiResult(query, page);
    }
}
