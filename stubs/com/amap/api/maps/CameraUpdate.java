/* Stand-in for the AMap 3D map SDK's CameraUpdate: a change of the camera that AMap applies to its current position. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {

    /**
     * Returns the camera position after this change, for a map view of the given size in pixels.
     */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
