/*
 * Stand-in for the Baidu location SDK's LocationClient: the location device. It reports Android's own last known fix
 * (the newer of the GPS and network providers' fixes, or the network one alone when the option leaves GPS off) to the
 * registered listeners on the main thread, right after start and then every scan span until stop. With no fix yet, or
 * without location permission, that round reports nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private String accessKey;

    private final Runnable locateRunnable = new Runnable() {
        @Override
        public void run() {
            // The next round is queued before the listeners run, so a listener that stops the client cancels it.
            if (option.scanSpan > 0) {
                mainHandler.postDelayed(this, option.scanSpan);
            }
            Location fix = lastKnownFix();
            if (fix != null) {
                BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude());
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setAK(String accessKey) {
        this.accessKey = accessKey;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        mainHandler.removeCallbacks(locateRunnable);
        mainHandler.post(locateRunnable);
    }

    public void stop() {
        mainHandler.removeCallbacks(locateRunnable);
    }

    private Location lastKnownFix() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps;
        Location network;
        try {
            gps = option.openGps ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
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
}
