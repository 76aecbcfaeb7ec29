/* Stand-in for the AMap 2D map SDK's CameraUpdate: the camera position the map is asked to move to. */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
