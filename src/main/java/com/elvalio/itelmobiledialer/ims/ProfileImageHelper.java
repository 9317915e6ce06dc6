/*
 * Gathers picture helpers. They scale contact photos, map a number to its picture file in app
 * storage, and decode files scaled down by powers of two. They also start the profile upload
 * thread and fetch pictures over HTTP into files. Instances carry the application context and a
 * main-thread handler, which ProfilePictureUpload uses to show its result.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.service.Messaging;
import com.elvalio.itelmobiledialer.util.ContactHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pictures of people: contact photos, the user's own profile picture kept on the device, and the
 * pictures on the softswitch's picture store (uploaded and fetched over HTTP).
 */
public class ProfileImageHelper {

    final Context context;
    /**
     * Bound to the main looper, so work posted from the upload thread can touch views.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    public ProfileImageHelper(Context context) {
        // The application context is kept, so a helper never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    /** The contact's photo at the given size, or null when the contact has none. */
    public static Bitmap getContactBitmap(Context context, String number, int width, int height) {
        Bitmap photo = ContactHelper.getContactPhoto(context, number);
        // Scales to exactly width by height, so the photo's aspect ratio is not kept.
        return photo == null ? null : Bitmap.createScaledBitmap(photo, width, height, true);
    }

    /** Where a user's picture is kept on the device: the user's own for a null number. */
    public static File getProfileImageFile(Context context, String number) {
        // Example: number 5551234 maps to 5551234.jpg in the files directory, and null maps to
        // profile.jpg.
        return new File(context.getFilesDir(), (number == null ? "profile" : number) + ".jpg");
    }

    /** The picture in the file, scaled down by powers of two to about the size (0: full size); null without one. */
    public static Bitmap decodeScaledBitmap(String path, int height, int width) {
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outHeight and outWidth without loading pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample while halving again still meets both sizes. Example: a 3000 by 4000
        // picture asked at 500 by 700 stops at 4, giving 750 by 1000, never below the request. A
        // zero size skips the loop.
        while (height > 0 && width > 0 && options.outHeight / (options.inSampleSize * 2) >= height
                && options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Sends the picture to the store as the user's profile picture; once stored it is kept as the
     * user's own picture and shown in the target.
     */
    public void uploadProfilePicture(String baseUrl, ImageView target, String username, String password, String imagePath) {
        // Runs on a new thread per call. Its result reaches the view through the helper's
        // main-thread handler.
        new Thread(new ProfilePictureUpload(this, baseUrl, target, username, password, imagePath)).start();
    }

    /** Fetches the picture at the address into the file, when the store has one. */
    public static void download(String url, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Only a 200 reply writes the file. Any other code leaves an existing file untouched.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Messaging.copy(connection.getInputStream(), new FileOutputStream(file));
            }
        } catch (IOException e) {
            // Failures are logged, not thrown, so callers cannot tell a failure from a missing
            // picture.
            Log.e("MobileDialer", "Picture download failed: " + url, e);
        }
    }
}
