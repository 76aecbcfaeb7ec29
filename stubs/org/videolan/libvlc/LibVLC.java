/*
 * Stand-in for libVLC's LibVLC player (old Android API). It renders nothing: it keeps the media
 * location, the playing state, the volume and the time and length as set, keeps the attached
 * surface, and reports Playing, Paused and Stopped through EventHandler as the real player does
 * when playback starts, pauses and stops.
 */
package org.videolan.libvlc;

import android.content.Context;
import android.os.Bundle;
import android.view.Surface;

public class LibVLC {

    private int aout;
    private int vout;
    private int hardwareAcceleration;

    private String mediaLocation;
    private boolean playing = false;
    private int volume = 100;
    private long time = 0;
    private long length = 0;

    private Surface surface;
    private IVideoPlayer videoPlayer;

    public LibVLC() {
    }

    public void setAout(int aout) {
        this.aout = aout;
    }

    public void setVout(int vout) {
        this.vout = vout;
    }

    public void setHardwareAcceleration(int hardwareAcceleration) {
        this.hardwareAcceleration = hardwareAcceleration;
    }

    /**
     * The real player loads its native library here; the stand-in has nothing to load.
     */
    public void init(Context context) throws LibVlcException {
    }

    public void destroy() {
        playing = false;
        mediaLocation = null;
        surface = null;
        videoPlayer = null;
    }

    public void attachSurface(Surface surface, IVideoPlayer player) {
        this.surface = surface;
        this.videoPlayer = player;
    }

    public void detachSurface() {
        this.surface = null;
        this.videoPlayer = null;
    }

    /**
     * Starts the given location from its beginning.
     */
    public void playMRL(String mrl) {
        mediaLocation = mrl;
        time = 0;
        playing = true;
        sendEvent(EventHandler.MediaPlayerPlaying);
    }

    public void play() {
        if (mediaLocation == null) {
            return;
        }
        playing = true;
        sendEvent(EventHandler.MediaPlayerPlaying);
    }

    public void pause() {
        if (!playing) {
            return;
        }
        playing = false;
        sendEvent(EventHandler.MediaPlayerPaused);
    }

    /**
     * Stops the current media; a Stopped event follows when there was one.
     */
    public void stop() {
        if (mediaLocation == null) {
            return;
        }
        playing = false;
        time = 0;
        sendEvent(EventHandler.MediaPlayerStopped);
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getTime() {
        return time;
    }

    public long setTime(long time) {
        this.time = time;
        return this.time;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public int getVolume() {
        return volume;
    }

    public int setVolume(int volume) {
        this.volume = volume;
        return this.volume;
    }

    public String getMediaLocation() {
        return mediaLocation;
    }

    private void sendEvent(int event) {
        EventHandler.getInstance().callback(event, new Bundle());
    }
}
