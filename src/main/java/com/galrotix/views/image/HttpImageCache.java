/*
 * Volley ImageCache backed by one static LruCache, keyed by URL and sized by bitmap bytes.
 */
package com.galrotix.views.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 网络图片的内存缓存，全应用共用
 */
public class HttpImageCache implements ImageLoader.ImageCache {

    /**
     * Static, so every instance from newInstance shares one cache. The limit is 8 MiB counted in
     * bitmap bytes; for example, one 1080x1920 ARGB_8888 bitmap takes 8,294,400 of the 8,388,608
     * bytes.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static HttpImageCache newInstance() {
        return new HttpImageCache();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
