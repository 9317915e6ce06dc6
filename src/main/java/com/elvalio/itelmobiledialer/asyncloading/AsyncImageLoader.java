/*
 * Fills image views with pictures off the main thread. loadImage serves the memory cache at once
 * and otherwise queues an ImageLoadTask. The task calls load(), which may wait while work is
 * paused and then calls fetch() on a worker thread. The task posts itself back through handler,
 * where the result is cached and shown. addImageCache must run before loadImage, because
 * memoryCache is made there. Subclasses replace fetch() to change where pictures come from.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.ims.ProfileImageHelper;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactHelper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads users' profile pictures into image views off the main thread: from memory, else from the
 * disk cache, else from the softswitch's picture store, else the contact's own photo. The default
 * image shows until a picture arrives.
 */
public class AsyncImageLoader {

    /**
     * Static, so every loader shares these two worker threads and at most two fetches run at once.
     */
    private static final ExecutorService workers = Executors.newFixedThreadPool(2);

    final Context context;
    /**
     * Bound to the main looper, so tasks posted here touch views on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards pauseWork and is the monitor that paused workers wait on.
     */
    private final Object pauseLock = new Object();
    private Bitmap defaultImage;
    ImageCacheConfig config;
    BitmapCache memoryCache;
    /**
     * Volatile because load() reads it after leaving the lock, on a worker thread.
     */
    private volatile boolean exitTasksEarly;
    private boolean pauseWork;

    public AsyncImageLoader(Context context) {
        // Holds the application's context, not the caller's.
        this.context = context.getApplicationContext();
    }

    public void setDefaultImage(Bitmap bitmap) {
        defaultImage = bitmap;
    }

    /** Keeps the pictures in the config's memory and disk caches. */
    public void addImageCache(FragmentManager manager, ImageCacheConfig cacheConfig) {
        config = cacheConfig;
        memoryCache = new BitmapCache(config.memoryCacheSize);
    }

    public void initCache() {
        config.diskCacheDir.mkdirs();
    }

    /** Shows the number's picture in the view; forceRefresh fetches it again from the store. */
    public void loadImage(String number, ImageView view, boolean forceRefresh) {
        // With forceRefresh the memory cache is skipped, so the picture is fetched again even if
        // one is held.
        Bitmap cached = forceRefresh ? null : memoryCache.get(number);
        // The tag is set before either branch. A task still running for this view's earlier number
        // then sees a different tag and drops its picture.
        view.setTag(number);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // The default image replaces whatever a reused view showed until the task's picture
        // arrives.
        view.setImageBitmap(defaultImage);
        workers.execute(new ImageLoadTask(this, number, view, forceRefresh));
    }

    Bitmap load(String number, boolean forceRefresh) {
        synchronized (pauseLock) {
            // Workers block here while paused. exitTasksEarly also ends the wait, and an interrupt
            // gives null, so nothing is posted.
            while (pauseWork && !exitTasksEarly) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
        // Checked again after the wait, so work stopped while paused fetches nothing.
        return exitTasksEarly ? null : fetch(number, forceRefresh);
    }

    /** The number's picture: from the disk cache, else the store, else the contact's photo. */
    Bitmap fetch(String number, boolean forceRefresh) {
        File file = new File(config.diskCacheDir, number);
        String baseUrl = SIPProvider.getConfiguration().profilePictureBaseUrl;
        // Downloads only when forced or when no copy is on disk, and never when the base URL is
        // empty.
        if ((forceRefresh || !file.exists()) && !baseUrl.isEmpty()) {
            ProfileImageHelper.download(baseUrl + number, file);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // decodeFile gives null for a missing or undecodable file, and then the contact's photo is
        // tried.
        return bitmap != null ? bitmap : ContactHelper.getContactPhoto(context, number);
    }

    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        // Unpauses so workers waiting in load() wake and, if exit is set, return null.
        setPauseWork(false);
    }

    /** Holds the loads back while true, e.g. while a list flings. */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            if (!pause) {
                // notifyAll, since several workers may be waiting.
                pauseLock.notifyAll();
            }
        }
    }

    /** Nothing waits to be written: each picture goes to disk as it arrives. */
    public void flushCache() {
    }

    public void closeCache() {
        // Empties only the memory cache; files in the disk folder stay.
        memoryCache.evictAll();
    }
}
