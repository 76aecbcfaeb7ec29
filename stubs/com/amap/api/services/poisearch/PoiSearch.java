/*
 * Stand-in for the AMap search SDK's PoiSearch: the keyed online place search. Without the service the places are
 * made up around the centre of the search bound: up to 10 per page, spread on a spiral at increasing distances inside
 * the radius, titled with the keyword and their number ("加油站1", "加油站2", ...), with the made-up address of their
 * point (see GeocodeSearch) as snippet. The answer arrives on the main thread with result code 1000 (success).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;

import java.util.ArrayList;

public class PoiSearch {
    private static final int CODE_SUCCESS = 1000;
    private static final int MAX_POIS_PER_PAGE = 10;
    private static final double METERS_PER_DEGREE = 111320;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int errorCode);

        void onPoiItemSearched(PoiItem item, int errorCode);
    }

    public static class Query {
        private final String queryString;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;

        public Query(String queryString, String category, String city) {
            this.queryString = queryString;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /**
         * Pages are numbered from 0.
         */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public String getQueryString() {
            return queryString;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;
        private final boolean isDistanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
            this.isDistanceSort = isDistanceSort;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * The places come nearest first.
     */
    public void searchPOIAsyn() {
        GeocodeSearch geocodeSearch = new GeocodeSearch(context);
        double centerLat = bound.center.getLatitude();
        double centerLng = bound.center.getLongitude();
        int count = Math.min(query.pageSize, MAX_POIS_PER_PAGE);
        ArrayList<PoiItem> pois = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            double distance = (double) bound.radiusInMeters * (i + 1) / (count + 1);
            double angle = 2 * Math.PI * i / count;
            double lat = centerLat + distance * Math.cos(angle) / METERS_PER_DEGREE;
            double lng = centerLng + distance * Math.sin(angle) / (METERS_PER_DEGREE * Math.cos(Math.toRadians(centerLat)));
            LatLonPoint point = new LatLonPoint(lat, lng);
            int number = query.pageNum * query.pageSize + i + 1;
            String address = geocodeSearch.getFromLocation(new RegeocodeQuery(point, 200, GeocodeSearch.AMAP))
                    .getFormatAddress();
            pois.add(new PoiItem(point, query.queryString + number, address));
        }
        final PoiResult result = new PoiResult(query, pois);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPoiSearched(result, CODE_SUCCESS);
            }
        });
    }
}
