/* Stand-in for the afinal library's Displayer: how FinalBitmap puts a bitmap on a view once it
 * has loaded, or the configured failure image when it could not be loaded. Called on the main
 * thread. */
package net.tsz.afinal.bitmap.display;

import android.graphics.Bitmap;
import android.view.View;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public interface Displayer {

    void loadCompletedisplay(View imageView, Bitmap bitmap, BitmapDisplayConfig config);

    /** bitmap is the configured failure image, or null when none is configured. */
    void loadFailDisplay(View imageView, Bitmap bitmap);
}
