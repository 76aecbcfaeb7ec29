/* Stand-in for the AMap 3D map SDK's UiSettings: the map's on-screen control switches (kept, nothing is drawn). */
package com.amap.api.maps;

public class UiSettings {
    private boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
