/*
 * Stand-in for the AMap search SDK's RouteSearch: the keyed online route planner. Without the service a drive route
 * is one path whose length is the straight-line distance between start and end; the driving mode, passed-by points
 * and avoided areas and roads are not used.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.location.Location;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class RouteSearch {

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }
    }

    public RouteSearch(Context context) {
    }

    /**
     * Answers at once; the app calls it off the main thread as it would a network call.
     */
    public DriveRouteResult calculateDriveRoute(DriveRouteQuery query) {
        LatLonPoint from = query.fromAndTo.from;
        LatLonPoint to = query.fromAndTo.to;
        float[] results = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), results);
        return new DriveRouteResult(Collections.singletonList(new DrivePath(results[0])));
    }
}
