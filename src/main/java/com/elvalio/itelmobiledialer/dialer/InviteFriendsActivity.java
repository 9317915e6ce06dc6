package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactImageScrollListener;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;

/**
 * Invite friends: hosts InviteFriendsFragment's contact list under the info line and the
 * registration state, and builds the invite dialogs: 101 SMS and 102 email to the checked
 * contacts, 103 SMS to a typed number, 104 email to a typed address.
 */
public class InviteFriendsActivity extends FragmentActivity {

    static Context appContext;
    static ContactImageScrollListener scrollListener;

    /** The checked contacts' ids (Long), taken when an invite button is pressed. */
    ArrayList selectedIds = new ArrayList();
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
        setContentView(R.layout.invite_friends);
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
        handler.post(new InviteInfoUpdater(this, text));
    }

    public void setRegistrationStatus(boolean registered) {
        handler.post(new InviteStatusUpdater(this, registered ? R.drawable.active : R.drawable.inactive));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(R.drawable.icon)
                .setNegativeButton(R.string.cancel, null);
        EditText input = new EditText(this);
        switch (id) {
            case 101:
                builder.setTitle(R.string.invite_by_sms).setMessage(getString(R.string.invite_checked_contacts, selectedIds.size()))
                        .setPositiveButton(R.string.send, new CheckedSmsInviteListener(this));
                return builder.create();
            case 102:
                builder.setTitle(R.string.invite_by_email).setMessage(getString(R.string.invite_checked_contacts, selectedIds.size()))
                        .setPositiveButton(R.string.send, new CheckedEmailInviteListener(this));
                return builder.create();
            case 103:
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                input.setHint(R.string.invite_number_hint);
                builder.setTitle(R.string.invite_by_sms).setView(input).setPositiveButton(R.string.send, new SmsInviteListener(this, input));
                return builder.create();
            case 104:
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                input.setHint(R.string.invite_email_hint);
                builder.setTitle(R.string.invite_by_email).setView(input).setPositiveButton(R.string.send, new EmailInviteListener(this, input));
                return builder.create();
            default:
                return null;
        }
    }
}
