/*
 * Holds the two settings a loader reads, the disk folder and the memory limit.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

import java.io.File;

/**
 * Where an image loader keeps its pictures: a directory under the app's cache for the disk cache,
 * and the size in KB of the memory cache (an eighth of the heap unless set).
 */
public class ImageCacheConfig {

    public final File diskCacheDir;
    /**
     * maxMemory is in bytes, so /1024 gives KB. A 64 MB heap gives 65536/8 = 8192 KB.
     */
    public int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);

    public ImageCacheConfig(Context context, String diskDirName) {
        // The folder is not created here; the loader's initCache makes it.
        diskCacheDir = new File(context.getCacheDir(), diskDirName);
    }
}
