/*
 * Shows the About layout and turns the page's info text and registration state into view changes.
 * Both updates are posted to the inherited handler rather than applied on the calling thread, and
 * the state picks the active or inactive drawable.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.Bundle;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/**
 * The About page: the app's name, version and what it does.
 */
public class AboutActivity extends RegistrationStatePage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }

    @Override
    public void setInfoText(String text) {
        handler.post(new AboutInfoUpdater(this, text));
    }

    @Override
    public void setRegistrationStatus(boolean registered) {
        handler.post(new AboutStatusUpdater(this, registered ? R.drawable.active : R.drawable.inactive));
    }
}
