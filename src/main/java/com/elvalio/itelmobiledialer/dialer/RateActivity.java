package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/**
 * The Rates page: what calls and messages cost, under the info line and the registration
 * state, which follow splash_intent.
 */
public class RateActivity extends Activity {

    final Handler handler = new Handler();

    private final BroadcastReceiver splashReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setInfoText(ITelMobileDialerGUI.infoMessage);
            setRegistrationStatus(SIPProvider.registered);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rates);
        LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver, new IntentFilter(DialerService.SPLASH_ACTION));
        setInfoText(ITelMobileDialerGUI.infoMessage);
        setRegistrationStatus(SIPProvider.registered);
        if (!SIPProvider.getConfig().VOIP) {
            findViewById(R.id.registration_status).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
        super.onDestroy();
    }

    public void setInfoText(String text) {
        handler.post(new RateInfoUpdater(this, text));
    }

    public void setRegistrationStatus(boolean registered) {
        handler.post(new RateStatusUpdater(this, registered ? R.drawable.active : R.drawable.inactive));
    }
}
