/* Stand-in for the afinal library's BitmapDisplayConfig: the images FinalBitmap shows while an
 * image loads and when loading fails, handed to the Displayer with each loaded bitmap. */
package net.tsz.afinal.bitmap.core;

import android.graphics.Bitmap;

public class BitmapDisplayConfig {

    private Bitmap loadingBitmap;
    private Bitmap loadfailBitmap;

    public Bitmap getLoadingBitmap() {
        return loadingBitmap;
    }

    public void setLoadingBitmap(Bitmap loadingBitmap) {
        this.loadingBitmap = loadingBitmap;
    }

    public Bitmap getLoadfailBitmap() {
        return loadfailBitmap;
    }

    public void setLoadfailBitmap(Bitmap loadfailBitmap) {
        this.loadfailBitmap = loadfailBitmap;
    }
}
