package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.service.Messaging;
import com.elvalio.itelmobiledialer.util.ContactHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pictures of people: contact photos, the user's own profile picture kept on the device, and the
 * pictures on the softswitch's picture store (uploaded and fetched over HTTP).
 */
public class ProfileImageHelper {

    final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());

    public ProfileImageHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The contact's photo at the given size, or null when the contact has none. */
    public static Bitmap getContactBitmap(Context context, String number, int width, int height) {
        Bitmap photo = ContactHelper.getContactPhoto(context, number);
        return photo == null ? null : Bitmap.createScaledBitmap(photo, width, height, true);
    }

    /** Where a user's picture is kept on the device: the user's own for a null number. */
    public static File getProfileImageFile(Context context, String number) {
        return new File(context.getFilesDir(), (number == null ? "profile" : number) + ".jpg");
    }

    /** The picture in the file, scaled down by powers of two to about the size (0: full size); null without one. */
    public static Bitmap decodeScaledBitmap(String path, int height, int width) {
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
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
    public void uploadProfilePicture(final String baseUrl, final ImageView target, final String username,
            final String password, final String imagePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream picture = new ByteArrayOutputStream();
                    Messaging.copy(new FileInputStream(imagePath), picture);
                    HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + username).openConnection();
                    connection.setRequestProperty("Authorization",
                            "Basic " + Base64.encodeToString((username + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    OutputStream out = connection.getOutputStream();
                    picture.writeTo(out);
                    out.close();
                    if (connection.getResponseCode() / 100 != 2) {
                        throw new IOException("Upload refused: " + connection.getResponseCode());
                    }
                    final File own = getProfileImageFile(context, null);
                    OutputStream file = new FileOutputStream(own);
                    picture.writeTo(file);
                    file.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            target.setImageBitmap(decodeScaledBitmap(own.getPath(), target.getHeight(), target.getWidth()));
                        }
                    });
                } catch (IOException e) {
                    Log.e("MobileDialer", "Profile picture upload failed", e);
                }
            }
        }).start();
    }

    /** Fetches the picture at the address into the file, when the store has one. */
    public static void download(String url, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() == 200) {
                Messaging.copy(connection.getInputStream(), new FileOutputStream(file));
            }
        } catch (IOException e) {
            Log.e("MobileDialer", "Picture download failed: " + url, e);
        }
    }
}
