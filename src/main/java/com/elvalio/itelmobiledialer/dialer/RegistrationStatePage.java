/*
 * Base for pages that show the info line and the registration light. onPostCreate runs after the
 * subclass's onCreate has set its layout. It then registers a local splash receiver, pushes the
 * current infoMessage and SIPProvider.registered through the abstract setters, and hides
 * registration_status when VOIP is off. The receiver stays registered until onDestroy, so updates
 * reach a page even while it is in the background.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/**
 * A page under the info line and the registration state (hidden without VOIP), which follow
 * splash_intent; each page shows them through its own updaters.
 */
public abstract class RegistrationStatePage extends FragmentActivity {

    /**
     * Created with the activity, on the thread that builds it; the subclasses' setters post their
     * view updates here.
     */
    final Handler handler = new Handler();

    private final BroadcastReceiver splashReceiver = new RegistrationStateReceiver(this);

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver, new IntentFilter(DialerService.SPLASH_ACTION));
        setInfoText(ITelMobileDialerGUI.infoMessage);
        setRegistrationStatus(SIPProvider.registered);
        // Read at every creation: with VOIP off the light is hidden but keeps its space, and every
        // subclass layout needs a registration_status view.
        if (!SIPProvider.getConfig().VOIP) {
            findViewById(R.id.registration_status).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
        super.onDestroy();
    }

    public abstract void setInfoText(String text);

    public abstract void setRegistrationStatus(boolean registered);
}
