/*
 * Updates the call screen from the dialer's broadcasts. The call state extra is checked first:
 * ringing and connected change the status text, and connected also shows the timer, outgoing
 * controls and quality bar. An ended call hides the bar and closes the screen. Only a broadcast
 * with no known state counts as a timer tick or a quality update.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.media.CallClock;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/**
 * The dialer's news about the call: its state, the ticks of the call timer and when to show the
 * link quality again.
 */
final class CallReceiver extends BroadcastReceiver {

    final CallFrameGUIActivity activity;

    CallReceiver(final CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(DialerService.EXTRA_CALL_STATE);
        if ("ringing".equals(state)) {
            activity.statusView.setText(activity.getString(R.string.ringing));
        } else if ("connected".equals(state)) {
            activity.statusView.setText(activity.getString(R.string.connected));
            // The timer is filled at once, so the screen does not wait for the first tick.
            activity.timerView.setText(CallClock.elapsedTime());
            activity.showOutgoingControls();
            activity.qualityBar.setVisibility(View.VISIBLE);
        } else if ("ended".equals(state)) {
            activity.statusView.setText(activity.getString(R.string.call_ended));
            activity.hideQualityBar();
            activity.finish();
        } else if (intent.hasExtra(DialerService.EXTRA_CALL_TICK)) {
            activity.timerView.setText(CallClock.elapsedTime());
        } else if (intent.hasExtra(DialerService.EXTRA_LINK_QUALITY)) {
            CallFrameGUIActivity.updateLinkQuality(activity);
        }
    }

}
