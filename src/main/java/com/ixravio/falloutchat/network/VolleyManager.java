/*
 * Holds the app's single Volley request queue and an ImageLoader over it, with an in-memory
 * bitmap cache. init is called once from APXApp.
 */
package com.ixravio.falloutchat.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * All members are static: both getters return null until init has run, and a second init replaces
 * the queue and the loader.
 */
public class VolleyManager {

    /**
     * sizeOf is not overridden, so LruCache counts entries: up to 20 bitmaps of any byte size, the
     * least recently used dropped when a 21st is put.
     */
    private static final int IMAGE_CACHE_SIZE = 20;
    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;

    public static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> mCache = new LruCache<>(IMAGE_CACHE_SIZE);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    public static RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public static ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
