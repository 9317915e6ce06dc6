package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails of pictures into image views off the main thread, from a memory cache, a disk
 * cache of scaled copies, or the picture itself. A view shows the loading image meanwhile.
 */
public class ImageLoader {

    private final int imageSize;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Object pauseLock = new Object();
    private Bitmap loadingImage;
    private LruCache<String, Bitmap> memoryCache;
    private ThumbnailCache cache;
    private volatile boolean exitTasksEarly;
    private boolean pauseWork;

    public ImageLoader(Context context, int imageSize) {
        this.imageSize = imageSize;
    }

    public void setLoadingImage(Bitmap bitmap) {
        loadingImage = bitmap;
    }

    public void addImageCache(FragmentManager fragmentManager, ThumbnailCache cache) {
        this.cache = cache;
        memoryCache = new LruCache<String, Bitmap>(cache.memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
            }
        };
    }

    /** Opens the disk cache. */
    public void initialize() {
        cache.diskCacheDir.mkdirs();
    }

    public void loadImage(final String path, final ImageView view) {
        view.setTag(path);
        Bitmap cached = memoryCache.get(path);
        view.setImageBitmap(cached != null ? cached : loadingImage);
        if (cached != null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (pauseLock) {
                    while (pauseWork && !exitTasksEarly) {
                        try {
                            pauseLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                final Bitmap bitmap = exitTasksEarly ? null : thumbnail(path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && path.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** From the disk cache, else scaled down from the picture and kept on disk and in memory. */
    Bitmap thumbnail(String path) {
        File copy = new File(cache.diskCacheDir, Integer.toHexString(path.hashCode()) + "_" + new File(path).lastModified());
        Bitmap bitmap = copy.exists() ? BitmapFactory.decodeFile(copy.getPath()) : null;
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= imageSize && options.outHeight / (options.inSampleSize * 2) >= imageSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return null;
            }
            try {
                FileOutputStream out = new FileOutputStream(copy);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                out.close();
            } catch (IOException e) {
                copy.delete();
            }
        }
        memoryCache.put(path, bitmap);
        return bitmap;
    }

    /** Cancels waiting work while the screen is away. */
    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        setPauseWork(false);
    }

    /** Holds back loading, e.g. while a list flings. */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            if (!pause) {
                pauseLock.notifyAll();
            }
        }
    }

    /** Keeps the disk cache within its size, dropping the oldest copies. */
    public void flushCache() {
        File[] copies = cache.diskCacheDir.listFiles();
        if (copies == null) {
            return;
        }
        Arrays.sort(copies, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
            }
        });
        long size = 0;
        for (File copy : copies) {
            size += copy.length();
            if (size > cache.diskCacheSize) {
                copy.delete();
            }
        }
    }

    public void closeCache() {
        flushCache();
        memoryCache.evictAll();
        executor.shutdown();
    }
}
