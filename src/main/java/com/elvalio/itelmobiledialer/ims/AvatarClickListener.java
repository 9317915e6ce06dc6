/*
 * Tap handler for the avatar on ImsStatusFragment. It delegates to the fragment's static
 * pickProfileImage.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Opens the choice of a new profile picture.
 */
final class AvatarClickListener implements View.OnClickListener {

    final ImsStatusFragment fragment;

    AvatarClickListener(ImsStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ImsStatusFragment.pickProfileImage(fragment);
    }
}
