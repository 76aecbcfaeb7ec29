/*
 * Stand-in for the AMap location SDK's AMapLocationClient: the location device. It reports Android's own last known
 * fix (the newer of the GPS and network providers' fixes) to the listener on the main thread, right after
 * startLocation and then every interval unless the option asks for one fix. With no fix yet, or without location
 * permission, that round reports nothing. When the option asks for the address, the city comes from the (stand-in)
 * reverse geocoding of GeocodeSearch.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;

public class AMapLocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final Runnable locateRunnable = new Runnable() {
        @Override
        public void run() {
            // The next round is queued before the listener runs, so a listener that stops the client cancels it.
            if (!option.onceLocation) {
                mainHandler.postDelayed(this, option.interval);
            }
            Location fix = lastKnownFix();
            if (fix != null) {
                listener.onLocationChanged(new AMapLocation(fix, option.needAddress ? cityOf(fix) : null));
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        mainHandler.removeCallbacks(locateRunnable);
        mainHandler.post(locateRunnable);
    }

    public void stopLocation() {
        mainHandler.removeCallbacks(locateRunnable);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private Location lastKnownFix() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps;
        Location network;
        try {
            gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
        if (gps == null) {
            return network;
        }
        if (network == null) {
            return gps;
        }
        return gps.getTime() >= network.getTime() ? gps : network;
    }

    private String cityOf(Location fix) {
        LatLonPoint point = new LatLonPoint(fix.getLatitude(), fix.getLongitude());
        return new GeocodeSearch(context).getFromLocation(new RegeocodeQuery(point, 200, GeocodeSearch.AMAP)).getCity();
    }
}
