/*
 * Stand-in for the AMap search SDK's GeocodeSearch: the keyed online reverse-geocoding service. Without the service
 * the address is made from the coordinates themselves: the province names the 1-degree cell, the city the
 * 0.1-degree cell and the district the 0.01-degree cell holding the point, and the street part is the point, e.g.
 * "31,121省31.2,121.4市31.23,121.47区31.230416,121.473701号". Asynchronous answers arrive on the main thread with
 * result code 1000 (success).
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class GeocodeSearch {
    /** Coordinates already in the map's own coordinate system. */
    public static final String AMAP = "autonavi";

    private static final int CODE_SUCCESS = 1000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Answers at once; the app calls it off the main thread as it would a network call.
     */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        double lat = query.point.getLatitude();
        double lng = query.point.getLongitude();
        String province = String.format(Locale.ENGLISH, "%d,%d省", (int) Math.floor(lat), (int) Math.floor(lng));
        String city = String.format(Locale.ENGLISH, "%.1f,%.1f市", Math.floor(lat * 10) / 10, Math.floor(lng * 10) / 10);
        String district = String.format(Locale.ENGLISH, "%.2f,%.2f区", Math.floor(lat * 100) / 100,
                Math.floor(lng * 100) / 100);
        String street = String.format(Locale.ENGLISH, "%.6f,%.6f号", lat, lng);
        return new RegeocodeAddress(province, city, district, province + city + district + street);
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        final RegeocodeResult result = new RegeocodeResult(getFromLocation(query));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRegeocodeSearched(result, CODE_SUCCESS);
            }
        });
    }
}
