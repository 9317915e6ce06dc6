/*
 * A runnable for the profile picture upload that runs twice. The first pass, on the worker thread,
 * reads the picture into memory, posts it with basic authentication, and saves the same bytes as
 * the user's own picture file. After a 2xx reply it posts itself to the main thread. There, the
 * set own field makes the second pass decode the saved file into the target view.
 */
package com.elvalio.itelmobiledialer.ims;

import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.service.Messaging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The upload of ProfileImageHelper.uploadProfilePicture, off the main thread; once the picture is
 * stored it posts itself to the main thread, which shows the picture in the target.
 */
final class ProfilePictureUpload implements Runnable {

    final ProfileImageHelper helper;
    private final String baseUrl;
    private final ImageView target;
    private final String username;
    private final String password;
    private final String imagePath;
    /**
     * Null on the worker pass. Once set, it marks the following run as the main-thread pass.
     */
    private File own;

    ProfilePictureUpload(ProfileImageHelper helper, String baseUrl, ImageView target, String username, String password,
            String imagePath) {
        this.helper = helper;
        this.baseUrl = baseUrl;
        this.target = target;
        this.username = username;
        this.password = password;
        this.imagePath = imagePath;
    }

    @Override
    public final void run() {
        if (own != null) {
            // Decoded at the view's size. A view not yet measured has size 0, which gives the
            // full-size picture.
            target.setImageBitmap(ProfileImageHelper.decodeScaledBitmap(own.getPath(), target.getHeight(), target.getWidth()));
            return;
        }
        try {
            // The whole picture is held in memory, so the same bytes go to the server and to the
            // local copy.
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            Messaging.copy(new FileInputStream(imagePath), picture);
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + username).openConnection();
            // The header is user:password in UTF-8, Base64-encoded. NO_WRAP keeps the header value
            // on one line.
            connection.setRequestProperty("Authorization",
                    "Basic " + Base64.encodeToString((username + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            OutputStream out = connection.getOutputStream();
            picture.writeTo(out);
            out.close();
            // Any code outside 200 to 299 throws, for example 401. The catch logs it, and no local
            // copy is written or shown.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("Upload refused: " + connection.getResponseCode());
            }
            // A null number gives the user's own file, profile.jpg, replacing any earlier picture.
            own = ProfileImageHelper.getProfileImageFile(helper.context, null);
            OutputStream file = new FileOutputStream(own);
            picture.writeTo(file);
            file.close();
            // Posting itself to the main-thread handler runs the display branch above.
            helper.handler.post(this);
        } catch (IOException e) {
            Log.e("MobileDialer", "Profile picture upload failed", e);
        }
    }
}
