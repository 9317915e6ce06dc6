/*
 * Bounds the memory cache by the pixel bytes of its pictures, not by their count.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/** Pictures by number, their size counted in KB. */
final class BitmapCache extends LruCache<String, Bitmap> {

    BitmapCache(int kilobytes) {
        super(kilobytes);
    }

    @Override
    protected final int sizeOf(String key, Bitmap bitmap) {
        // A 200x100 picture at 4 bytes a pixel has 800 row bytes: 800*100/1024 = 78 KB. The max
        // keeps tiny pictures at 1.
        return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
    }
}
