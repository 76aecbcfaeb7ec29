/*
 * Stand-in for libVLC's EventHandler (old Android API): the shared instance that passes player
 * events to the registered android.os.Handlers. Each event arrives as a Message whose data Bundle
 * holds the event code as the int "event".
 */
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class EventHandler {

    public static final int MediaPlayerPlaying = 260;
    public static final int MediaPlayerPaused = 261;
    public static final int MediaPlayerStopped = 262;
    public static final int MediaPlayerEndReached = 265;
    public static final int MediaPlayerEncounteredError = 266;
    public static final int MediaPlayerTimeChanged = 267;
    public static final int MediaPlayerPositionChanged = 268;
    public static final int MediaPlayerVout = 274;

    private static EventHandler mInstance;

    private final ArrayList<Handler> mEventHandler = new ArrayList<Handler>();

    public static synchronized EventHandler getInstance() {
        if (mInstance == null) {
            mInstance = new EventHandler();
        }
        return mInstance;
    }

    public synchronized void addHandler(Handler handler) {
        if (!mEventHandler.contains(handler)) {
            mEventHandler.add(handler);
        }
    }

    public synchronized void removeHandler(Handler handler) {
        mEventHandler.remove(handler);
    }

    /**
     * Posts the event to every registered handler; each handler gets it on its own looper.
     */
    public synchronized void callback(int event, Bundle b) {
        for (Handler h : mEventHandler) {
            Bundle data = new Bundle(b);
            data.putInt("event", event);
            Message msg = Message.obtain();
            msg.setData(data);
            h.sendMessage(msg);
        }
    }
}
