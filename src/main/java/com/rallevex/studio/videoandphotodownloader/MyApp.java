/*
 * Holds the running Application in a static field and builds a single Volley ImageLoader for the
 * app on first request. The loader uses an in-memory bitmap cache keyed by URL. getInstance
 * returns null until onCreate has run.
 */
package com.rallevex.studio.videoandphotodownloader;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class MyApp extends Application {
    private static MyApp instance;
    private ImageLoader imageLoader;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public ImageLoader getImageLoader() {
        // The loader and its request queue are built on first use and reused by every later call.
        if (imageLoader == null) {
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
                // sizeOf is not overridden, so the limit of 20 counts entries, not bytes: the 21st
                // distinct URL evicts the least recently used bitmap.
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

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
        return imageLoader;
    }
}
