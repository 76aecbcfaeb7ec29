/*
 * Callback for a picture click, given the image URL and its position.
 */
package com.eldatro.app.callback;

public interface ItemPictureClickCallBack {
        void pictureClickCallBack(String url, int pos);
}
