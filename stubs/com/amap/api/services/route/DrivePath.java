/* Stand-in for the AMap search SDK's DrivePath: one driving route and its length in metres. */
package com.amap.api.services.route;

public class DrivePath {
    private final float distance;

    DrivePath(float distance) {
        this.distance = distance;
    }

    public float getDistance() {
        return distance;
    }
}
