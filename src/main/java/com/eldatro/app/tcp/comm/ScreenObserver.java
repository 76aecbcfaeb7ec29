/*
 * Forwards the system's screen-on and screen-off broadcasts to one ScreenStateListener.
 * requestScreenStateUpdate stores the listener and registers a single receiver on the given
 * context. stopScreenStateUpdate unregisters it and clears the listener, so calls must pair as
 * request, then stop.
 */
package com.eldatro.app.tcp.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports screen on/off (ACTION_SCREEN_ON / ACTION_SCREEN_OFF) to one listener while requested.
 */
public class ScreenObserver {
    private Context mContext;
    private ScreenBroadcastReceiver mScreenReceiver;
    private ScreenStateListener mScreenStateListener;

    public ScreenObserver(Context context) {
        mContext = context;
        // One receiver lives as long as the observer, so stop unregisters the same instance that
        // request registered.
        mScreenReceiver = new ScreenBroadcastReceiver();
    }

    /**
     * Starts delivering screen on/off to listener.
     */
    public void requestScreenStateUpdate(ScreenStateListener listener) {
        mScreenStateListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on/off broadcasts reach only receivers registered in code like this, not
        // receivers declared in the manifest.
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    /**
     * Stops delivering; call once after requestScreenStateUpdate.
     */
    public void stopScreenStateUpdate() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example on stop without a request or on a second stop.
        mContext.unregisterReceiver(mScreenReceiver);
        mScreenStateListener = null;
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With a null listener, such as one passed to requestScreenStateUpdate, broadcasts are
            // dropped.
            if (mScreenStateListener == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mScreenStateListener.onScreenOff();
            }
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }
}
