/*
 * Invite friends page built on RegistrationStatePage. The base class calls setInfoText and
 * setRegistrationStatus, and both post updater runnables to the shared handler so the views change
 * on the handler's thread. onCreateDialog builds the four numbered dialogs from one builder that
 * has the icon and a cancel button. The checked-contact dialogs show selectedIds' size and hand
 * sending to CheckedSmsInviteListener or CheckedEmailInviteListener. The typed-address dialogs
 * pass their EditText to SmsInviteListener or EmailInviteListener.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.util.ContactImageScrollListener;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;

/**
 * Invite friends: hosts InviteFriendsFragment's contact list under the info line and the
 * registration state, and builds the invite dialogs: 101 SMS and 102 email to the checked
 * contacts, 103 SMS to a typed number, 104 email to a typed address.
 */
public class InviteFriendsActivity extends RegistrationStatePage {

    static Context appContext;
    static ContactImageScrollListener scrollListener;

    /** The checked contacts' ids (Long), taken when an invite button is pressed. */
    ArrayList selectedIds = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friends);
    }

    @Override
    public void setInfoText(String text) {
        // Posted rather than applied at once, so callers need not be on the thread that owns the
        // views.
        handler.post(new InviteInfoUpdater(this, text));
    }

    @Override
    public void setRegistrationStatus(boolean registered) {
        handler.post(new InviteStatusUpdater(this, registered ? R.drawable.active : R.drawable.inactive));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // A cancel button with a null listener only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(R.drawable.icon)
                .setNegativeButton(R.string.cancel, null);
        // A fresh EditText on every call; only dialogs 103 and 104 put it in their view.
        EditText input = new EditText(this);
        switch (id) {
            case 101:
                // The count is formatted into the message, e.g. 3 checked contacts give the string
                // with 3 in it.
                builder.setTitle(R.string.invite_by_sms).setMessage(getString(R.string.invite_checked_contacts, selectedIds.size()))
                        .setPositiveButton(R.string.send, new CheckedSmsInviteListener(this));
                return builder.create();
            case 102:
                builder.setTitle(R.string.invite_by_email).setMessage(getString(R.string.invite_checked_contacts, selectedIds.size()))
                        .setPositiveButton(R.string.send, new CheckedEmailInviteListener(this));
                return builder.create();
            case 103:
                // The phone input type brings up the numeric phone keyboard for the typed number.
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
                // Any other id gives no dialog.
                return null;
        }
    }
}
