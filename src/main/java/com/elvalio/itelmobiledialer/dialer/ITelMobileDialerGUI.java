/*
 * Dial pad activity. onCreate binds the number input and its long-press clipboard popup. onResume
 * registers a local receiver for the splash action and redraws the status, and onPause unregisters
 * it, so status updates reach the pad only while it is in front. The key, delete and call handlers
 * are layout click callbacks: they edit the input at its selection and send a startcall request to
 * DialerService. The static infoMessage and titleText are shared with other screens, and
 * RootActivity calls setNumber.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/**
 * The dial pad: the number input with its keys, the call key, the info line and the registration
 * state.
 */
public class ITelMobileDialerGUI extends Activity {

    /** The info line, kept by the dialer service. */
    public static String infoMessage = "";
    /** The title other screens show; the same text as the info line. */
    public static String titleText = "";

    EditText input;
    PopupWindow popup;

    /**
     * One instance for the activity's life, so the receiver unregistered in onPause is the same
     * one registered in onResume.
     */
    private final BroadcastReceiver registrationReceiver = new DialPadRegistrationReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer);
        input = (EditText) findViewById(R.id.input);
        input.setOnLongClickListener(new ClipboardMenuHolder(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter(DialerService.SPLASH_ACTION));
        showRegistration();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        super.onPause();
    }

    /**
     * Called from onResume and from the splash receiver. It reads infoMessage and
     * SIPProvider.registered at each call, so it always shows their current values.
     */
    void showRegistration() {
        ((TextView) findViewById(R.id.info)).setText(infoMessage);
        findViewById(R.id.registration_status).setBackgroundResource(SIPProvider.registered ? R.drawable.active : R.drawable.inactive);
    }

    /** A dial pad key: its tag is the character it types at the cursor. */
    public void onKey(View key) {
        // A negative selection index (no selection) is clamped to 0, so the character then goes at
        // the start.
        int start = Math.max(input.getSelectionStart(), 0);
        int end = Math.max(input.getSelectionEnd(), 0);
        // Min and max order a backwards drag: a selection from 3 back to 1 replaces chars 1 to 3
        // with the key's character.
        input.getText().replace(Math.min(start, end), Math.max(start, end), key.getTag().toString());
    }

    public void onDelete(View key) {
        int start = Math.max(input.getSelectionStart(), 0);
        int end = Math.max(input.getSelectionEnd(), 0);
        // With text selected the whole selection goes; otherwise one character before the cursor,
        // e.g. "123" with the cursor at 3 becomes "12", and the cursor at 0 deletes nothing.
        if (start != end) {
            input.getText().delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            input.getText().delete(start - 1, start);
        }
    }

    /** The call key: asks the dialer service to call the typed number. */
    public void onCall(View key) {
        // Keeps only digits, +, * and #: "+1 (555) 01-23" becomes "+15550123". Input with none of
        // these sends no request at all.
        String number = input.getText().toString().replaceAll("[^0-9+*#]", "");
        if (number.length() > 0) {
            Intent intent = new Intent(DialerService.GUI_ACTION).putExtra("startcall", number);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    void setNumber(String number) {
        input.setText(number);
        // The cursor goes to the end, so the next key press appends.
        input.setSelection(number.length());
    }

    /** Back is the main screen's, as on the other tabs. */
    @Override
    public void onBackPressed() {
        ((RootActivity) getParent()).onBackKeyPressed();
    }
}
