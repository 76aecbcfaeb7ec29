/* Stand-in for the AMap location SDK's AMapLocationClientOption: how an AMapLocationClient locates. */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving
    }

    AMapLocationMode locationMode = AMapLocationMode.Battery_Saving;
    boolean needAddress = true;
    boolean onceLocation = false;
    long interval = 2000;

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    /**
     * Whether each fix carries the city found for it.
     */
    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /**
     * True: one fix, then the client stops. False: a fix every interval until stopLocation.
     */
    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    /**
     * Milliseconds between fixes when not locating once.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }
}
