/* Stand-in for the AMap 3D map SDK's CameraUpdateFactory: builds the camera changes the map screens ask for. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 19;
    // Web Mercator: the whole world is 256 px wide at zoom 0 and doubles with each zoom level.
    private static final double TILE_SIZE = 256;

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return position;
            }
        };
    }

    /**
     * Moves the camera target, keeping zoom, tilt and bearing. A null point (a marker not placed yet) leaves the
     * camera where it is.
     */
    public static CameraUpdate changeLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                if (latLng == null) {
                    return current;
                }
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            }
        };
    }

    /**
     * Centres the camera on the bounds and picks the largest zoom at which they fit inside the view less the padding
     * on each side. Before the view has a size the zoom is kept.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                LatLng sw = bounds.southwest;
                LatLng ne = bounds.northeast;
                LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
                float zoom = current.zoom;
                int fitWidth = width - 2 * padding;
                int fitHeight = height - 2 * padding;
                if (fitWidth > 0 && fitHeight > 0) {
                    double lngSpan = ne.longitude - sw.longitude;
                    double ySpan = mercatorY(ne.latitude) - mercatorY(sw.latitude);
                    double lngZoom = log2(fitWidth * 360 / (TILE_SIZE * lngSpan));
                    double latZoom = log2(fitHeight * 2 * Math.PI / (TILE_SIZE * ySpan));
                    zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(lngZoom, latZoom)));
                }
                return new CameraPosition(centre, zoom, current.tilt, current.bearing);
            }
        };
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
