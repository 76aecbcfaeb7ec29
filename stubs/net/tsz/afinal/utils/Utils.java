/* Stand-in for the afinal library's Utils: only the disk cache directory lookup is used. */
package net.tsz.afinal.utils;

import android.content.Context;

import java.io.File;

public class Utils {

    /** uniqueName under the app's external cache directory, or under its internal cache directory when there is none. */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }
}
