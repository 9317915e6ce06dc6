/*
 * Rates page built on RegistrationStatePage: onCreate sets the layout, and the two overrides post
 * RateInfoUpdater and RateStatusUpdater to the base class's handler. The status updater gets the
 * active or inactive drawable id.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.Bundle;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/**
 * The Rates page: what calls and messages cost.
 */
public class RateActivity extends RegistrationStatePage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set here, before the base class's onPostCreate calls the setters and
        // looks up registration_status.
        setContentView(R.layout.rates);
    }

    @Override
    public void setInfoText(String text) {
        handler.post(new RateInfoUpdater(this, text));
    }

    @Override
    public void setRegistrationStatus(boolean registered) {
        handler.post(new RateStatusUpdater(this, registered ? R.drawable.active : R.drawable.inactive));
    }
}
