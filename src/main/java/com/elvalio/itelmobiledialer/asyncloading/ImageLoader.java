/*
 * Reuses AsyncImageLoader's queue, pausing and memory cache, keyed by file path instead of number.
 * Its fetch() looks for a scaled JPEG copy in the disk folder first. Otherwise it decodes the
 * picture scaled down and writes the copy for next time.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.ims.ProfileImageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loads thumbnails of the chat's pictures into image views off the main thread: from memory, else
 * a scaled copy in the disk cache, else the picture itself, scaled down to the thumbnail size.
 */
public class ImageLoader extends AsyncImageLoader {

    private final int imageSize;

    public ImageLoader(Context context, int imageSize) {
        super(context);
        this.imageSize = imageSize;
    }

    public void setLoadingImage(Bitmap bitmap) {
        setDefaultImage(bitmap);
    }

    public void initialize() {
        initCache();
    }

    public void loadImage(String path, ImageView view) {
        loadImage(path, view, false);
    }

    @Override
    Bitmap fetch(String path, boolean forceRefresh) {
        // The name joins the path's hash in hex with the file's modified time, so a picture
        // changed on disk gets a new copy name. A missing file has time 0.
        File copy = new File(config.diskCacheDir, Integer.toHexString(path.hashCode()) + "_" + new File(path).lastModified());
        Bitmap bitmap = BitmapFactory.decodeFile(copy.getPath());
        if (bitmap != null) {
            return bitmap;
        }
        // Scaled toward imageSize in both directions, so thumbnails stay small in memory.
        bitmap = ProfileImageHelper.decodeScaledBitmap(path, imageSize, imageSize);
        if (bitmap != null) {
            try {
                FileOutputStream out = new FileOutputStream(copy);
                // Stored as JPEG at quality 85, whatever the source format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                out.close();
            } catch (IOException e) {
                // A failed write deletes the partial copy, so a later fetch doesn't decode it.
                copy.delete();
            }
        }
        return bitmap;
    }
}
