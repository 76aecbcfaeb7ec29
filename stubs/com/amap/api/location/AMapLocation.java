/* Stand-in for the AMap location SDK's AMapLocation: a device fix plus the city the location service found for it. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final String city;

    AMapLocation(Location fix, String city) {
        super(fix);
        this.city = city;
    }

    /**
     * Null when the client option did not ask for the address.
     */
    public String getCity() {
        return city;
    }
}
