/*
 * Signup screen. onSignup saves the number, drops any old TEMP_PIN, starts SmsAckTimer and sends a
 * signup request. One SignupSmsReceiver instance is registered locally for SIGNUP_ACTION from
 * onCreate to onDestroy. startSmsListener also registers it with the system for incoming SMS and
 * restarts the 30 s PinRetryTimer, and stopSmsListener undoes that registration. The flags
 * signingUp, verified and smsListening and the timer fields are shared with those helper classes.
 * onDestroy stops all of them, and service requests go as local broadcasts to DialerService's GUI
 * action.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/**
 * Sign up: the user types a number and the service asks the softswitch for a PIN. When the
 * softswitch has sent the PIN by SMS (sms_ack), the SMS from the signup sender is awaited; if it
 * does not come in time, the PIN is asked for again through the service (pin_received). The PIN is
 * then verified through the service until success or failure.
 */
public class SignupActivity extends Activity {

    boolean signingUp;
    boolean verified;
    CountDownTimer pinTimer;
    /** Runs while the PIN SMS is awaited; at its end the PIN is asked for again. */
    CountDownTimer pinRetryTimer;
    /** Runs until the softswitch says it sent the PIN by SMS. */
    CountDownTimer smsAckTimer;
    SharedPreferences prefs;
    private EditText numberInput;
    /**
     * One instance serves both the local registration and the system SMS registration.
     */
    private final SignupSmsReceiver receiver = new SignupSmsReceiver(this);
    /**
     * Tracks the system registration so it is neither made twice nor undone when absent;
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    boolean smsListening;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);
        prefs = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        numberInput = (EditText) findViewById(R.id.signup_number);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(DialerService.SIGNUP_ACTION));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Runs after the local unregister above, and touches only the system SMS registration.
        stopSmsListener(this);
        cancelPinRetryTimer(this);
        cancelSmsAckTimer(this);
        if (pinTimer != null) {
            pinTimer.cancel();
        }
        super.onDestroy();
    }

    /** The sign-up button: asks the softswitch, through the service, to send a PIN to the number. */
    public void onSignup(View view) {
        String number = numberInput.getText().toString().trim();
        // An empty or whitespace-only number sends nothing and starts no timer.
        if (number.length() == 0) {
            return;
        }
        signingUp = true;
        verified = false;
        // commit() finishes the write before the request goes out, so the service request finds
        // the new number and no stale PIN.
        prefs.edit().putString("signup_number", number).remove("TEMP_PIN").commit();
        smsAckTimer = new SmsAckTimer(this).start();
        notifyMessageSenderService(this, "requesttype", "signup");
    }

    /** Forgets the finished signup: the timers stop asking and the PIN and number are dropped. */
    void clearSignupState() {
        signingUp = false;
        // Stored in one commit, so the PIN and the number leave the preferences together.
        prefs.edit().remove("TEMP_PIN").remove("signup_number").commit();
    }

    static void startSmsListener(SignupActivity activity) {
        // Registers only once however often it is called, but the retry timer below is restarted
        // on every call.
        if (!activity.smsListening) {
            activity.registerReceiver(activity.receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
            activity.smsListening = true;
        }
        // The old wait is cancelled first, so only one retry timer runs; a call 10 s into a wait
        // starts a fresh 30 s.
        cancelPinRetryTimer(activity);
        activity.pinRetryTimer = new PinRetryTimer(activity).start();
    }

    static void stopSmsListener(SignupActivity activity) {
        if (activity.smsListening) {
            // Undoes only the system SMS registration; the local SIGNUP_ACTION registration stays
            // until onDestroy.
            activity.unregisterReceiver(activity.receiver);
            activity.smsListening = false;
        }
    }

    static void cancelPinRetryTimer(SignupActivity activity) {
        // The field keeps the cancelled timer; cancelling it again later does nothing.
        if (activity.pinRetryTimer != null) {
            activity.pinRetryTimer.cancel();
        }
    }

    static void cancelSmsAckTimer(SignupActivity activity) {
        if (activity.smsAckTimer != null) {
            activity.smsAckTimer.cancel();
        }
    }

    /** A signup request to the dialer service; the number and the PIN are in the preferences. */
    static void notifyMessageSenderService(SignupActivity activity, String key, String value) {
        // Each request is one extra on a GUI_ACTION intent, e.g. requesttype=pinretry from
        // PinRetryTimer.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(DialerService.GUI_ACTION).putExtra(key, value));
    }
}
