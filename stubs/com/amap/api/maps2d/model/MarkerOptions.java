/* Stand-in for the AMap 2D map SDK's MarkerOptions: the icon and anchor a marker is added to the map with. */
package com.amap.api.maps2d.model;

public class MarkerOptions {
    BitmapDescriptor icon;
    // Bottom centre of the icon sits on the position unless anchor() says otherwise.
    float anchorU = 0.5f;
    float anchorV = 1.0f;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }
}
