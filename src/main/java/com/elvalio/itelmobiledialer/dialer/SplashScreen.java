/*
 * Start-up activity that seeds the MobileDialer preferences, starts DialerService and shows the
 * splash layout. It listens for local "splash_intent" broadcasts through SplashBroadcastReceiver
 * while it exists. Navigation and retries run as tasks posted to its main-thread handler. It can
 * build an operator-code dialog and broadcast a SIP provider restart to the dialer GUI.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.AppUtils;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

public class SplashScreen extends Activity {

    /**
     * Built at field initialisation, so it holds this activity before onCreate has run.
     */
    SplashRetryTask retryTask = new SplashRetryTask(this);
    SharedPreferences prefs;
    Handler handler = new Handler();
    private SplashNavigationTask navigationTask;

    BroadcastReceiver receiver = new SplashBroadcastReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);

        // Runs on every creation and replaces any stored operator code, user name and password
        // with these fixed values.
        prefs.edit().putString("op_code", "81725").putString("username", "8801000000000").putString("password", "PASSWORD_PLACEHOLDER")
                .commit();

        Intent serviceIntent = new Intent(this, DialerService.class);

        startService(serviceIntent);

        setContentView(R.layout.splash);

        // registering local broadcast
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("splash_intent"));
        navigationTask = new SplashNavigationTask(this);
    }

    @Override
    protected void onDestroy() {
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        AppUtils.onUserLeaveHint();

    }

    /**
     * Posting rather than running directly defers navigation until the current main-thread work
     * has finished.
     */
    public final void scheduleNavigation() {
        handler.post(navigationTask);
    }

    /**
     * Only id 100 builds a dialog, which asks for a numeric operator code; any other id returns
     * null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        switch (id) {
            case 100:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.icon).setTitle(R.string.operator_code);

                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setHint(R.string.operator_code_hint);

                builder.setPositiveButton(android.R.string.ok, new OperatorCodeSaveListener(this, input));

                builder.setOnCancelListener(new OperatorCodeCancelListener(this));

                dialog = builder.create();
                // Adds 10 pixels of spacing on each side of the input field.
                dialog.setView(input, 10, 10, 10, 10);
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * Synchronized on the activity; the intent carries an empty "restart_sip_provider" extra as
     * its marker.
     */
    final synchronized void broadcastRestart() {

        // Intent to GUI
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");

        intent.putExtra("restart_sip_provider", "");
        // sending local broadcast
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

}
