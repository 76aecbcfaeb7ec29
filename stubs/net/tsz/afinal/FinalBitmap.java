/* Stand-in for the afinal library's FinalBitmap: one process-wide image loader. display() shows
 * the loading image, loads the http(s) URL, file:// URI or local path on a background thread,
 * keeps the bitmap in a memory cache and hands it to the configured Displayer on the main thread
 * (or the failure image when loading fails). Its disk cache directory is "afinalCache". */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;
import net.tsz.afinal.utils.Utils;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FinalBitmap {

    private static final String TAG = "FinalBitmap";

    private static FinalBitmap mFinalBitmap;

    private final Context mContext;
    private final BitmapDisplayConfig mDisplayConfig = new BitmapDisplayConfig();
    private Displayer mDisplayer = new SimpleDisplayer();
    private final LruCache<String, Bitmap> mMemoryCache;
    /** The URI each view was last asked to show; a load for an older URI is not shown. Main thread only. */
    private final Map<View, String> mViewUris = new WeakHashMap<View, String>();
    private final ThreadPoolExecutor mExecutor;
    private final OkHttpClient mClient = new OkHttpClient();

    private FinalBitmap(Context context) {
        mContext = context;
        // The library's disk cache directory; the app also keeps its own files there.
        Utils.getDiskCacheDir(context, "afinalCache").mkdirs();
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        mExecutor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /** The single instance; every config* call applies to all its users. */
    public static synchronized FinalBitmap create(Context ctx) {
        if (mFinalBitmap == null) {
            mFinalBitmap = new FinalBitmap(ctx.getApplicationContext());
        }
        return mFinalBitmap;
    }

    public FinalBitmap configLoadingImage(int resId) {
        mDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(mContext.getResources(), resId));
        return this;
    }

    public FinalBitmap configLoadfailImage(int resId) {
        mDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(mContext.getResources(), resId));
        return this;
    }

    public FinalBitmap configDisplayer(Displayer displayer) {
        mDisplayer = displayer;
        return this;
    }

    /** Forgets the cached bitmap of uri, so the next display loads it again. */
    public void clearCache(String uri) {
        mMemoryCache.remove(uri);
    }

    /** Shows the image at uri on view (an ImageView's image, else its background). Call on the main thread. */
    public void display(final View view, final String uri) {
        // The configuration in force now applies to this load, whatever later callers set.
        final Displayer displayer = mDisplayer;
        final BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setLoadingBitmap(mDisplayConfig.getLoadingBitmap());
        config.setLoadfailBitmap(mDisplayConfig.getLoadfailBitmap());

        if (TextUtils.isEmpty(uri)) {
            mViewUris.remove(view);
            displayer.loadFailDisplay(view, config.getLoadfailBitmap());
            return;
        }
        mViewUris.put(view, uri);
        Bitmap cached = mMemoryCache.get(uri);
        if (cached != null) {
            displayer.loadCompletedisplay(view, cached, config);
            return;
        }
        showLoading(view, config.getLoadingBitmap());

        final Handler handler = new Handler(Looper.getMainLooper());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(uri);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            mMemoryCache.put(uri, bitmap);
                        }
                        if (!uri.equals(mViewUris.get(view))) {
                            return;
                        }
                        mViewUris.remove(view);
                        if (bitmap != null) {
                            displayer.loadCompletedisplay(view, bitmap, config);
                        } else {
                            displayer.loadFailDisplay(view, config.getLoadfailBitmap());
                        }
                    }
                });
            }
        });
    }

    private void showLoading(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else if (bitmap != null) {
            view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    /** Runs on a background thread; null when the image cannot be fetched or decoded. */
    private Bitmap loadBitmap(String uri) {
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                try (Response response = mClient.newCall(new Request.Builder().url(uri).build()).execute()) {
                    if (!response.isSuccessful()) {
                        return null;
                    }
                    byte[] data = response.body().bytes();
                    return BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }
            String path = uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri;
            return BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            Log.w(TAG, "cannot load " + uri, e);
            return null;
        }
    }
}
