/*
 * Stand-in for libVLC's IVideoPlayer (old Android API): the callbacks a player activity receives
 * about its video surface. The stand-in LibVLC never decodes video, so it never calls them.
 */
package org.videolan.libvlc;

import android.view.Surface;

public interface IVideoPlayer {

    void setSurfaceLayout(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);

    int configureSurface(Surface surface, int width, int height, int hal);

    void eventHardwareAccelerationError();
}
