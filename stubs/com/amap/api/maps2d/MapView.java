/*
 * Stand-in for the AMap 2D map SDK's MapView: an empty FrameLayout holding one AMap. It draws no map.
 * onSaveInstanceState/onCreate keep the camera position across recreation.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

/**
 * Draws no map, and onResume and onPause do nothing here, unlike the AMap SDK's MapView, which
 * resumes and pauses map drawing through them.
 */
public class MapView extends FrameLayout {
    private static final String CAMERA_KEY = "com.amap.api.maps2d.MapView.camera";

    private final AMap map = new AMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(CAMERA_KEY);
        if (camera != null) {
            map.setCamera(new CameraPosition(new LatLng(camera[0], camera[1]), (float) camera[2], (float) camera[3],
                    (float) camera[4]));
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCamera();
        outState.putDoubleArray(CAMERA_KEY, new double[]{camera.target.latitude, camera.target.longitude, camera.zoom,
                camera.tilt, camera.bearing});
    }

    public void onDestroy() {
        map.clear();
    }
}
