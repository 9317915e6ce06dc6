package com.elvalio.itelmobiledialer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.SipMessage;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/**
 * The dialer core: owns the SIP user agent, is the one receiver of the GUI's requests on
 * {@link #GUI_ACTION} and tells the screens what happens through local broadcasts.
 */
public class DialerService extends Service implements SIPProvider.Listener {

    public static final String GUI_ACTION = "com.elvalio.itelmobiledialer.dialerguiintent";
    public static final String SPLASH_ACTION = "splash_intent";
    public static final String CALL_ACTION = "com.elvalio.dialer.broadcastfromdialer";
    public static final String MESSAGE_ACTION = "com.elvalio.itelmobiledialer.messageintent";
    public static final String DIALPAD_ACTION = "com.elvalio.dialer.dialpad_intent_filter";
    public static final String SIGNUP_ACTION = "com.elvalio.itelmobiledialer.signupintent";

    /** splash_intent: whether the dialer is registered (boolean). */
    public static final String EXTRA_REGISTERED = "registered";
    /** splash_intent: the info line (String). */
    public static final String EXTRA_INFO = "info";
    /** splash_intent: the softswitch does not know the operator code; ask for one (boolean). */
    public static final String EXTRA_OPERATOR_CODE = "operator_code";
    /** splash_intent: the softswitch did not answer (boolean). */
    public static final String EXTRA_NO_ANSWER = "no_answer";
    /** messageintent: a message came from this number (String). */
    public static final String EXTRA_INCOMING_MESSAGE = "incomingmessage";
    /** messageintent: a message came in the group with this id (String). */
    public static final String EXTRA_INCOMING_GROUP_MESSAGE = "incominggroupmessage";
    /** messageintent: a message's delivery state changed to this (int: 200, 404, 1000, else sending). */
    public static final String EXTRA_DELIVERY_STATUS = "deliverystatus";
    /** messageintent: the softswitch created the group this user asked for (String id). */
    public static final String EXTRA_GROUP_CREATED = "groupcreated";
    /** messageintent: a group's name, members or this user's rights in it changed (String id). */
    public static final String EXTRA_GROUP_CHANGED = "groupchanged";

    final Handler handler = new Handler(Looper.getMainLooper());
    final Messaging messaging = new Messaging(this);

    private final BroadcastReceiver guiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleGuiRequest(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LocalBroadcastManager.getInstance(this).registerReceiver(guiReceiver, new IntentFilter(GUI_ACTION));
        ITelMobileDialerGUI.infoMessage = ITelMobileDialerGUI.titleText = getString(R.string.registering);
        SIPProvider.start(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(guiReceiver);
        SIPProvider.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Every request the GUI sends: the extra's key names the request. */
    void handleGuiRequest(Intent intent) {
        if (intent.hasExtra("restart_sip_provider")) {
            SIPProvider.start(this, this);
        } else if (intent.hasExtra("start_registration")) {
            SIPProvider.register(this);
        } else if (intent.hasExtra("outgoingmessage")) {
            messaging.send(intent.getStringArrayExtra("outgoingmessage"), false);
        } else if (intent.hasExtra("outgoinggroupmessage")) {
            messaging.send(intent.getStringArrayExtra("outgoinggroupmessage"), true);
        } else if (intent.hasExtra("outgoingfile")) {
            messaging.sendFile(intent.getStringArrayExtra("outgoingfile"));
        } else if (intent.hasExtra("creategroup")) {
            String[] group = intent.getStringArrayExtra("creategroup");
            messaging.groupAction("create", "", "name=" + group[1] + "\nmembers=" + group[0]);
        } else if (intent.hasExtra("addgroupmember")) {
            String[] change = intent.getStringArrayExtra("addgroupmember");
            messaging.groupAction("add", change[0], "members=" + change[1]);
        } else if (intent.hasExtra("removegroupmember")) {
            String[] change = intent.getStringArrayExtra("removegroupmember");
            messaging.groupAction("remove", change[0], "members=" + change[1]);
        } else if (intent.hasExtra("changegroupname")) {
            String[] change = intent.getStringArrayExtra("changegroupname");
            messaging.groupAction("rename", change[0], "name=" + change[1]);
        } else if (intent.hasExtra("leavegroup")) {
            messaging.groupAction("leave", intent.getStringExtra("leavegroup"), "");
        }
    }

    void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onRegistration(final int status, final String reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String info;
                if (status == 200) {
                    info = getString(R.string.registered);
                } else if (status == 404) {
                    info = getString(R.string.unknown_operator_code);
                } else if (status == 408) {
                    info = getString(R.string.no_answer_from_server);
                } else {
                    info = getString(R.string.not_registered, reason);
                }
                ITelMobileDialerGUI.infoMessage = ITelMobileDialerGUI.titleText = info;
                broadcast(new Intent(SPLASH_ACTION).putExtra(EXTRA_REGISTERED, status == 200).putExtra(EXTRA_INFO, info)
                        .putExtra(EXTRA_OPERATOR_CODE, status == 404).putExtra(EXTRA_NO_ANSWER, status == 408));
                broadcast(new Intent(MESSAGE_ACTION).putExtra(EXTRA_REGISTERED, status == 200));
            }
        });
    }

    @Override
    public void onRequest(final SipMessage request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleRequest(request);
            }
        });
    }

    @Override
    public void onResponse(final SipMessage response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleResponse(response);
            }
        });
    }

    /** A request from the softswitch, on the main thread. */
    void handleRequest(SipMessage request) {
        if (request.method.equals("MESSAGE")) {
            messaging.receive(request);
        } else {
            SIPProvider.reply(request, 501, "Not Implemented");
        }
    }

    /** An answer to a request of ours other than REGISTER, on the main thread. */
    void handleResponse(SipMessage response) {
        if (response.cseqMethod().equals("MESSAGE")) {
            messaging.answered(response);
        }
    }
}
