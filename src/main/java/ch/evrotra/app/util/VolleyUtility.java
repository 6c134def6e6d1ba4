/*
 * Holds one process-wide Volley request queue and an image loader backed by a small in-memory
 * cache. getInstance creates the instance on the first call and returns that same one afterwards.
 * Callers then add requests to the queue or fetch images through the loader, which sends its
 * requests through the same queue.
 */
package ch.evrotra.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue and image loader, made once from the application context.
 */
public class VolleyUtility {

    private static VolleyUtility instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private VolleyUtility(Context context) {
        // The application context is used so the queue does not keep the caller's Activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());

        // Keeps the last 20 cover images in memory.
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // sizeOf is not overridden, so LruCache counts entries here and 20 means 20 bitmaps of
            // any size.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * synchronized makes the null check and the creation one step, so two threads cannot create
     * two instances; the context of any later call is ignored.
     */
    public static synchronized VolleyUtility getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyUtility(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
