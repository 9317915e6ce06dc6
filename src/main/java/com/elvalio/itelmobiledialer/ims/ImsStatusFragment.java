/*
 * Lets the user view and change their presence state, presence note and profile picture. Four
 * checkable views act as a single-choice group: selectStatus keeps only one checked and updates
 * the current-state label, and postStatus saves the state and note to shared preferences, then
 * broadcasts a status-change intent. Tapping the note opens a dialog for editing it. The avatar
 * button starts a chooser that offers camera apps and the gallery. onActivityResult then resolves
 * the chosen image to a file path and hands it to ProfileImageHelper for upload with the stored
 * credentials. A local broadcast receiver for "uploadComplete" is registered in onCreateView and
 * removed in onDestroyView.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserUtils;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.EmoticonSet;
import com.elvalio.itelmobiledialer.util.ImageFileHelper;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ImsStatusFragment extends Fragment implements View.OnClickListener {
    TextView statusText;
    private TextView currentStateText;

    private LinearLayout statusLayout;
    private CheckedTextView availableCheck;
    private CheckedTextView busyCheck;
    private CheckedTextView awayCheck;
    private CheckedTextView offlineCheck;
    private ViewGroup rootView;
    /**
     * One of "available", "busy", "away" or "closed". It is stored under the "presence_status"
     * preference.
     */
    private String presenceStatus;
    private SharedPreferences preferences;
    private String presenceNote;
    private ImageView ownerImage;
    private BroadcastReceiver uploadReceiver;
    private String imagePath;
    /**
     * Target file for a camera shot. It is set by pickProfileImage, is null when the file could
     * not be made, and is read back in onActivityResult.
     */
    Uri imageUri;

    private String username;
    private String password;

    public ImsStatusFragment() {
        rootView = null;
        presenceStatus = "";
        presenceNote = "";
        // Starting with no selected view lets the first selectStatus call toggle its view on.
        selectedCheck = null;

    }

    // Offers the camera apps next to the gallery picker; a camera shot is written to imageUri
    static void pickProfileImage(ImsStatusFragment fragment) {
        try {
            // A fresh image file is made for every pick, whether or not the camera is chosen.
            fragment.imageUri = Uri.fromFile(ImageFileHelper.createImageFile());
        } catch (IOException e) {
            Log.e("DevLog", "Expetion creating Image File " + e);
            e.printStackTrace();
            fragment.imageUri = null;
        }
        List<Intent> cameraIntents = new ArrayList<>();
        Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        // One explicit intent is built per installed camera activity, each pointed at the same
        // output file through the "output" extra.
        for (ResolveInfo info : fragment.getActivity().getPackageManager().queryIntentActivities(captureIntent, 0)) {
            // Without an image file there is no target for a camera shot, so only the gallery is offered.
            if (fragment.imageUri == null) break;
            String packageName = info.activityInfo.packageName;
            Intent cameraIntent = new Intent(captureIntent);
            cameraIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            cameraIntent.setPackage(packageName);
            cameraIntent.putExtra("output", fragment.imageUri);
            cameraIntents.add(cameraIntent);
        }
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction("android.intent.action.GET_CONTENT");
        // The gallery picker is the chooser's main intent and the camera intents are added as
        // initial choices. Request code 100 is what onActivityResult matches.
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", cameraIntents.toArray(new Parcelable[0]));
        fragment.startActivityForResult(chooserIntent, 100);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup)inflater.inflate(R.layout.ims_status_change_new_layout, null);
        // Presence state, presence note and credentials all come from the "MobileDialer"
        // preference file.
        preferences = getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        username = preferences.getString("username", "");
        password = preferences.getString("password", "");

        statusText = (TextView)rootView.findViewById(R.id.ims_status_textview);
        this.currentStateText = (TextView)rootView.findViewById(R.id.ims_status_current_state);
        presenceStatus = preferences.getString("presence_status", "available");
        this.availableCheck = (CheckedTextView)rootView.findViewById(R.id.ims_status_available_chek);
        this.availableCheck.setOnClickListener(this);
        this.busyCheck = (CheckedTextView)rootView.findViewById(R.id.ims_status_busy_chek);
        this.busyCheck.setOnClickListener(this);
        this.awayCheck = (CheckedTextView)rootView.findViewById(R.id.ims_status_away_chek);
        this.awayCheck.setOnClickListener(this);
        this.offlineCheck = (CheckedTextView)rootView.findViewById(R.id.ims_status_offline_chek);
        this.offlineCheck.setOnClickListener(this);
        // The saved state is mapped to its check view. An unrecognized value leaves none checked
        // and the current-state label unset.
        if(presenceStatus.equals("available")) {
            this.selectStatus(R.id.ims_status_available_chek);
        }
        else if(presenceStatus.equals("busy")) {
            this.selectStatus(R.id.ims_status_busy_chek);
        }
        else if(presenceStatus.equals("away")) {
            this.selectStatus(R.id.ims_status_away_chek);
        }
        else if(presenceStatus.equals("closed")) {
            this.selectStatus(R.id.ims_status_offline_chek);
        }

        statusLayout = (LinearLayout)rootView.findViewById(R.id.ims_status_layout);
        statusLayout.setOnClickListener(this);
        statusText.setText(EmoticonSet.getSmiledText(getActivity(), preferences.getString("presence_note", "")));
        ownerImage = (ImageView)rootView.findViewById(R.id.ownerImage);
        String fileLoc = ProfileImageHelper.getProfileImageFile(getActivity(), null).getAbsolutePath();
        // The view has not been laid out yet in onCreateView, so the height and width passed here
        // may still be 0. If no bitmap is decoded, the owner's contact photo is tried next, then
        // the placeholder image.
        Bitmap bitmap = ProfileImageHelper.decodeScaledBitmap(fileLoc, ownerImage.getHeight(), ownerImage.getWidth());
        if(bitmap != null) {
            ownerImage.setImageBitmap(bitmap);
        }
        else {
            Uri uri = ContactHelper.getOwnerPhotoUri(getActivity());
            if(uri != null) {
                ownerImage.setImageURI(uri);
            }
            else {
                ownerImage.setImageResource(R.drawable.pic_phonebook_no_image);
            }
        }

        ImageView uploadButton = (ImageView)rootView.findViewById(R.id.upload_image);
        // With no profile picture URL configured the upload button is hidden, though its click
        // listener is still attached.
        if(SIPProvider.getConfiguration().profilePictureBaseUrl.isEmpty()) {
            uploadButton.setVisibility(View.GONE);
        }

        uploadButton.setOnClickListener(new AvatarClickListener(this));
        // Registered here and unregistered in onDestroyView. The two must stay paired.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver,
                new IntentFilter("uploadComplete"));
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
        super.onDestroyView();
    }

    private CheckedTextView selectedCheck;

    /**
     * Stores the note currently shown and the selected state, then broadcasts "changestatus" to
     * the dialer intent. commit writes synchronously, so the preferences already hold the new
     * values when the broadcast goes out.
     */
    public final void postStatus() {
        presenceNote = statusText.getText().toString();
        preferences.edit().putString("presence_note", presenceNote).putString("presence_status", presenceStatus).commit();
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("changestatus", new String[0]);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        statusText.setTextKeepState(EmoticonSet.getSmiledText(getActivity(), presenceNote));
        Toast.makeText(getActivity(), R.string.status_posted, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onClick(View v) {
        switch(v.getId()) {
        case R.id.ims_status_layout: {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.set_status);
            EditText inputBox = new EditText(getActivity());
            inputBox.setText(statusText.getText().toString());
            InputFilter[] filterArray = new InputFilter[1];
            // The note is limited to 500 characters, and the cursor is placed at the end of the
            // existing text.
            filterArray[0] = new InputFilter.LengthFilter(500);
            inputBox.setFilters(filterArray);
            inputBox.setSelection(inputBox.getText().toString().length());
            builder.setView(inputBox);
            builder.setPositiveButton(R.string.ok_button, new StatusDialogOkListener(this, inputBox));
            builder.setNegativeButton(R.string.cancel, new StatusDialogCancelListener(this));
            builder.create().show();
            break;
        }

        // Any other clicked view is one of the four state checks. It is selected and posted at
        // once, with no confirmation.
        default:
            selectStatus(v.getId());
            postStatus();
            break;
        }
    }

    /**
     * Unknown ids return before anything changes. For example, going from available to busy
     * unchecks availableCheck, toggles busyCheck on, and sets the label to busyCheck's text with
     * the busy icon drawn at its right.
     */
    private void selectStatus(int viewId) {
        CheckedTextView selected = null;
        int imgId = -1;
        CheckedTextView[] views = new CheckedTextView[]{this.availableCheck, this.busyCheck, this.awayCheck, this.offlineCheck};
        switch(viewId) {
        case R.id.ims_status_available_chek: {
            selected = this.availableCheck;
            presenceStatus = "available";
            imgId = android.R.drawable.presence_online;
            break;
        }
        case R.id.ims_status_busy_chek: {
            selected = this.busyCheck;
            presenceStatus = "busy";
            imgId = android.R.drawable.presence_busy;
            break;
        }
        case R.id.ims_status_away_chek: {
            selected = this.awayCheck;
            presenceStatus = "away";
            imgId = android.R.drawable.presence_away;
            break;
        }
        case R.id.ims_status_offline_chek: {
            selected = this.offlineCheck;
            presenceStatus = "closed";
            imgId = android.R.drawable.presence_offline;
            break;
        }
        }

        if(selected == null) {
            return;
        }

        for(CheckedTextView tmpView : views) {
            if(tmpView != selected && selected.getId() != tmpView.getId() && tmpView.isChecked()) {
                tmpView.toggle();
            }
        }

        // toggle flips the state, so tapping the already selected view would uncheck it. Skipping
        // the toggle keeps exactly one view checked.
        if(this.selectedCheck != selected) {
            selected.toggle();
            this.selectedCheck = selected;
        }

        this.currentStateText.setText(selected.getText().toString());
        this.currentStateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, imgId, 0);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Hides the soft keyboard when the fragment pauses, using the status text's window token.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.statusText.getWindowToken(), 0);
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Log.d("DevLog", "On activity result");
            // A null result intent is treated as a camera shot, with the image expected in
            // imageUri. With a result intent, only the IMAGE_CAPTURE action counts as the camera.
            boolean isCamera = true;

            if (data != null) {
                final String action = data.getAction();
                isCamera = action != null && action.equals("android.media.action.IMAGE_CAPTURE");
            }

            Uri selectedImageUri;
            if (isCamera) {
                selectedImageUri = imageUri;
            } else {
                selectedImageUri = data == null ? null : data.getData();
                // In the gallery case the pre-made camera file is unused, so it is deleted.
                deleteFile(FileChooserUtils.getPath(getActivity(), imageUri));
            }

            Log.d("DevLog", "Image uri " + selectedImageUri);

            if (selectedImageUri != null) {
                imagePath = FileChooserUtils.getPath(getActivity(), selectedImageUri);
                // The upload only starts when the URI resolves to a path whose file exists.
                // Otherwise a toast reports that the path could not be resolved.
                File chosenFile = imagePath == null ? null : new File(imagePath);

                if (imagePath != null && chosenFile.exists()) {
                    ProfileImageHelper avatarUploader = new ProfileImageHelper(getActivity());
                    avatarUploader.uploadProfilePicture(SIPProvider.getConfiguration().profilePictureBaseUrl.toString(), ownerImage, username, password, imagePath);
                } else {
                    Toast.makeText(getActivity(), R.string.selected_file_path_could_not_be_resolved, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), R.string.no_image_was_selected, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 100 && resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(getActivity(), R.string.no_image_was_selected, Toast.LENGTH_SHORT).show();
            // On cancel the pre-made camera file is deleted, since nothing was written to it.
            deleteFile(FileChooserUtils.getPath(getActivity(), imageUri));
        }
    }

    /**
     * Returns the result of File.delete, or false when there is no file, as when no image file
     * was made or the fragment was made again.
     */
    private static boolean deleteFile(String fileLocation) {
        if (fileLocation == null) return false;
        File fileToDelete = new File(fileLocation);
        return fileToDelete.delete();
    }
}
