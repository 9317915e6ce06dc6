package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

import java.io.File;

/** Where and how much an ImageLoader caches: a memory size in KB and a folder in the app's cache. */
public class ThumbnailCache {

    public int memoryCacheSize = 5 * 1024;
    public long diskCacheSize = 10 * 1024 * 1024;
    public final File diskCacheDir;

    public ThumbnailCache(Context context, String diskDirName) {
        diskCacheDir = new File(context.getCacheDir(), diskDirName);
    }
}
