/*
 * Receives the sign-up broadcasts for SignupActivity and drives its verification state. An
 * incoming SMS from the configured sign-up sender has its body saved as TEMP_PIN and starts PIN
 * handling. App intents with a requesttype extra report success, SMS acknowledgement, a received
 * PIN or failure. The handler changes the activity's verified and signingUp flags and its timers,
 * which PinCountDownTimer reads on each tick.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class SignupSmsReceiver extends BroadcastReceiver {

    final SignupActivity activity;

    SignupSmsReceiver(final SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Only the first PDU is read, so a message split over several parts yields just
                // its first part.
                Object pdus[] = (Object[]) bundle.get("pdus");
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[0]);
                String body = sms.getMessageBody();
                String originatingAddress = sms.getOriginatingAddress();

                // The sender must match the signup_sms_token string resource, ignoring case; other
                // senders are ignored.
                if (originatingAddress.equalsIgnoreCase(activity
                                .getString(R.string.signup_sms_token))) {

                        Toast.makeText(activity, originatingAddress + ":" + body,
                                Toast.LENGTH_LONG).show();
                        // commit writes synchronously, so the PIN is stored by the time the posted
                        // SmsPinRunnable runs.
                        activity.prefs.edit().putString("TEMP_PIN", body).commit();
                        new Handler().post(new SmsPinRunnable(activity));
                        SignupActivity.cancelPinRetryTimer(activity);

                }
            }
        } else if (intent.getAction().equals("com.elvalio.itelmobiledialer.signupintent")) {
            Bundle extras = intent.getExtras();
            if (extras != null) {

                String reqType = extras.getString("requesttype");

                // Unrecognised requesttype values are ignored.
                if (reqType.equalsIgnoreCase("success")) {

                    SignupActivity.cancelPinRetryTimer(activity);
                    SignupActivity.cancelSmsAckTimer(activity);
                    Toast.makeText(activity,
                                   R.string.signup_success,
                                   Toast.LENGTH_LONG).show();
                    // Set before finishing so that PinCountDownTimer, if it later finishes, finds
                    // verified true and shows no error.
                    activity.verified = true;
                    activity.clearSignupState();
                    activity.finish();
                } else if (reqType.equalsIgnoreCase("sms_ack")) {

                    SignupActivity.startSmsListener(activity);
                } else if (reqType.equalsIgnoreCase("pin_received")) {
                    new Handler().post(new SmsPinRunnable(activity));
                    SignupActivity.cancelPinRetryTimer(activity);
                } else if (reqType.equalsIgnoreCase("failed")) {
                    // Clearing signingUp makes the next PinCountDownTimer tick cancel the pin
                    // timer and report an invalid password.
                    activity.signingUp = false;
                    activity.verified = false;
                }
            }
        }

    }
}
