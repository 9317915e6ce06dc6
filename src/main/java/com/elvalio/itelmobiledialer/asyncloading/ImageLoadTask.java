/*
 * One object runs twice. First it runs on a worker with bitmap null, to load the picture. Then it
 * runs on the main thread, posted through the loader's handler with bitmap set, to cache and show
 * it. The bitmap field tells the two runs apart.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Loads the picture off the main thread and posts itself to the main thread with it, where the
 * picture is cached and shown unless the view has moved on to another number.
 */
final class ImageLoadTask implements Runnable {

    final AsyncImageLoader loader;
    private final String number;
    private final ImageView view;
    private final boolean forceRefresh;
    private Bitmap bitmap;

    ImageLoadTask(AsyncImageLoader loader, String number, ImageView view, boolean forceRefresh) {
        this.loader = loader;
        this.number = number;
        this.view = view;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final void run() {
        if (bitmap == null) {
            bitmap = loader.load(number, forceRefresh);
            if (bitmap != null) {
                // A null result posts nothing, so the view keeps the default image.
                loader.handler.post(this);
            }
        } else if (number.equals(view.getTag())) {
            // The memory cache is written on the main thread.
            loader.memoryCache.put(number, bitmap);
            view.setImageBitmap(bitmap);
        }
    }
}
