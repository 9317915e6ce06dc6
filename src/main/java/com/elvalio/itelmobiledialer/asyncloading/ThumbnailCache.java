/*
 * Adds no state of its own: the folder name goes to ImageCacheConfig, which places it under the
 * app's cache.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

/** Where the chat's ImageLoader keeps its thumbnails: a memory size in KB and a cache folder. */
public class ThumbnailCache extends ImageCacheConfig {

    public ThumbnailCache(Context context, String diskDirName) {
        super(context, diskDirName);
    }
}
