/*
 * Callback for a list row's download icon, given the name, URL, position and a download flag.
 */
package com.eldatro.app.callback;

public interface ItemDownloadIconClickCallBasck {
    void downloadIconClickCallBack(String name, String url, int position, boolean isDown);
}
