/* Stand-in for the AMap 2D map SDK's Marker: a point on the map with its icon; nothing is drawn. */
package com.amap.api.maps2d.model;

public class Marker {
    private LatLng position;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;

    public Marker(MarkerOptions options) {
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
