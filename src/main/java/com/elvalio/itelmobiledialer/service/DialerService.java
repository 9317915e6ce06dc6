/*
 * Starts the SIP user agent when created, with itself as listener, and stops it when destroyed.
 * GUI requests arrive as local broadcasts and are routed by extra key to CallManager, Messaging or
 * SIPProvider. SIP callbacks are posted to a main-looper handler, so call, message and presence
 * handling all run on the main thread. Results go back to the screens as local broadcasts on the
 * splash, call, message, dialpad and signup actions. The last registration answer is kept so that
 * a later start can replay it.
 */
package com.elvalio.itelmobiledialer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;

import com.elvalio.itelmobiledialer.data.ContactStore;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.SipMessage;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
    /** broadcastfromdialer: the call's state, "ringing", "connected" or "ended" (String). */
    public static final String EXTRA_CALL_STATE = "call_state";
    /** broadcastfromdialer: another second of the answered call (boolean). */
    public static final String EXTRA_CALL_TICK = "call_tick";
    /** broadcastfromdialer: time to show the link quality again (boolean). */
    public static final String EXTRA_LINK_QUALITY = "link_quality";
    /** messageintent: the softswitch created the group this user asked for (String id). */
    public static final String EXTRA_GROUP_CREATED = "groupcreated";
    /** messageintent: a group's name, members or this user's rights in it changed (String id). */
    public static final String EXTRA_GROUP_CHANGED = "groupchanged";

    /** The presence words, in the order of their states 1 to 4 in the presence table. */
    static final List<String> PRESENCE_STATES = Arrays.asList("available", "busy", "away", "closed");

    /**
     * SIP events and the call's second ticks all run on this main-looper handler, one at a time.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /** The last answer to REGISTER (0 while none came) and its reason. */
    private int lastStatus;
    private String lastReason;
    /**
     * Both use this service for broadcasts, the handler and system services.
     */
    final CallManager calls = new CallManager(this);
    final Messaging messaging = new Messaging(this);

    private final BroadcastReceiver guiReceiver = new GuiRequestReceiver(this);

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so GUI requests are heard for the
        // service's whole life.
        LocalBroadcastManager.getInstance(this).registerReceiver(guiReceiver, new IntentFilter(GUI_ACTION));
        // Both screen texts say "registering" until the first answer to REGISTER replaces them.
        ITelMobileDialerGUI.infoMessage = ITelMobileDialerGUI.titleText = getString(R.string.registering);
        SIPProvider.start(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A splash started again while the service runs hears the registration as it stands; the
        // first start's splash hears it when REGISTER is answered, once.
        if (startId > 1 && lastStatus != 0) {
            onRegistration(lastStatus, lastReason);
        }
        // START_STICKY has the system recreate the service after it is killed, and onCreate then
        // starts SIP again.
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
        // Binding is not offered; all exchange with the screens goes through local broadcasts.
        return null;
    }

    /** Every request the GUI sends: the extra's key names the request. */
    void handleGuiRequest(Intent intent) {
        // Only the first key found in this order is acted on; an intent carrying two keys runs
        // just the earlier one.
        if (intent.hasExtra("restart_sip_provider")) {
            SIPProvider.start(this, this);
        } else if (intent.hasExtra("start_registration")) {
            SIPProvider.register(this);
        } else if (intent.hasExtra("startcall")) {
            calls.startCall(intent.getStringExtra("startcall"));
        } else if (intent.hasExtra("from_call")) {
            calls.fromCall(intent.getStringExtra("from_call"));
        } else if (intent.hasExtra("send_dtmf")) {
            calls.sendDtmf(intent.getStringExtra("send_dtmf"));
        } else if (intent.hasExtra("sendsms")) {
            // The recipients come from the "to1" array and the text from "compose"; the "sendsms"
            // value itself is not read.
            sendSms(intent.getStringArrayExtra("to1"), intent.getStringExtra("compose"));
        } else if (intent.hasExtra("requesttype")) {
            SharedPreferences prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
            // Number and PIN come from the MobileDialer preferences, as empty strings when unset.
            SIPProvider.signup(intent.getStringExtra("requesttype"), prefs.getString("signup_number", ""), prefs.getString("TEMP_PIN", ""));
        } else if (intent.hasExtra("changestatus")) {
            SharedPreferences prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
            // The presence word and note are read from preferences, not from the intent,
            // defaulting to available and an empty note.
            SIPProvider.publish(prefs.getString("presence_status", "available"), prefs.getString("presence_note", ""));
        } else if (intent.hasExtra("outgoingmessage")) {
            messaging.send(intent.getStringArrayExtra("outgoingmessage"), false);
        } else if (intent.hasExtra("outgoinggroupmessage")) {
            messaging.send(intent.getStringArrayExtra("outgoinggroupmessage"), true);
        } else if (intent.hasExtra("outgoingfile")) {
            messaging.sendFile(intent.getStringArrayExtra("outgoingfile"));
        } else if (intent.hasExtra("creategroup")) {
            String[] group = intent.getStringArrayExtra("creategroup");
            // group[0] holds the members and group[1] the name: {m, n} sends the body
            // "name=n\nmembers=m" with an empty group id.
            messaging.groupAction("create", "", "name=" + group[1] + "\nmembers=" + group[0]);
        } else if (intent.hasExtra("addgroupmember")) {
            String[] change = intent.getStringArrayExtra("addgroupmember");
            // For the member and rename requests, index 0 is the group id and index 1 the value.
            messaging.groupAction("add", change[0], "members=" + change[1]);
        } else if (intent.hasExtra("removegroupmember")) {
            String[] change = intent.getStringArrayExtra("removegroupmember");
            messaging.groupAction("remove", change[0], "members=" + change[1]);
        } else if (intent.hasExtra("changegroupname")) {
            String[] change = intent.getStringArrayExtra("changegroupname");
            messaging.groupAction("rename", change[0], "name=" + change[1]);
        } else if (intent.hasExtra("leavegroup")) {
            messaging.groupAction("leave", intent.getStringExtra("leavegroup"), "");
        } else if (intent.hasExtra("startvideocall")) {
            // Camera and video codecs are devices and are not rebuilt: a video call is signalled as a call.
            calls.startCall(intent.getStringExtra("startvideocall"));
        } else if (intent.hasExtra("startsms")) {
            // Hands the number to the system's SMS app through an smsto: URI.
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + intent.getStringExtra("startsms")))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (intent.hasExtra("startims")) {
            startActivity(new Intent().setClassName(this, "com.elvalio.itelmobiledialer.ims.SendMessageActivity")
                    .putExtra("number", intent.getStringExtra("startims")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (intent.hasExtra("getsubscribers")) {
            // The same request is also sent after each successful registration.
            SIPProvider.requestSubscribers();
        }
    }

    /** Sends the text by SMS to each number. */
    void sendSms(String[] to, String text) {
        SmsManager sms = SmsManager.getDefault();
        for (String number : to) {
            // Each number gets its own send, and no sent or delivery notice is asked for, since
            // both intents are null.
            sms.sendTextMessage(number, null, text, null, null);
        }
    }

    /**
     * The softswitch's answer to a signup step, told to SignupActivity on signupintent: the PIN SMS
     * was sent (sms_ack), the PIN came again in the answer (pin_received, kept as TEMP_PIN), the PIN
     * was right (success: the number becomes the user and registers) or a step was refused (failed).
     */
    void handleSignupAnswer(SipMessage answer) {
        SharedPreferences prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
        String step = answer.header("X-Signup");
        String type;
        // Any answer other than 200 is "failed", whatever its step.
        if (answer.status != 200) {
            type = "failed";
        } else if ("signup".equals(step)) {
            type = "sms_ack";
        } else if ("pinretry".equals(step)) {
            // The body is stored as TEMP_PIN, which later signup requests send.
            prefs.edit().putString("TEMP_PIN", answer.body).commit();
            type = "pin_received";
        } else {
            // Any other step value with status 200 counts as success: the signup number becomes
            // the username before REGISTER is sent.
            prefs.edit().putString("username", prefs.getString("signup_number", "")).commit();
            SIPProvider.register(this);
            type = "success";
        }
        broadcast(new Intent(SIGNUP_ACTION).putExtra("requesttype", type));
    }

    void broadcast(Intent intent) {
        // Local broadcasts stay inside this app and are delivered on the main thread.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onRegistration(int status, String reason) {
        // Posted as a RegistrationRunnable so the work happens on the main thread.
        handler.post(new RegistrationRunnable(this, status, reason));
    }

    /** The registration state and its info line, told to the screens, on the main thread. */
    void registrationChanged(int status, String reason) {
        // Kept so that onStartCommand can replay it to a later splash.
        lastStatus = status;
        lastReason = reason;
        String info;
        // Example: 200 shows registered, 404 asks for the operator code, and 408 reports no
        // answer. Any other status, such as 403, shows the not-registered text with its reason.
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
        // Each case is its own boolean, so at most one of registered, operator code and no answer
        // is true, and all are false for other statuses.
        broadcast(new Intent(SPLASH_ACTION).putExtra(EXTRA_REGISTERED, status == 200).putExtra(EXTRA_INFO, info)
                .putExtra(EXTRA_OPERATOR_CODE, status == 404).putExtra(EXTRA_NO_ANSWER, status == 408));
        // The message action carries registration news too, and every message-action receiver
        // reloads on it, such as the presence rows and the subscribed list.
        broadcast(new Intent(MESSAGE_ACTION).putExtra(EXTRA_REGISTERED, status == 200));
        if (status == 200) {
            // After registering, the subscriber list is asked for at once.
            SIPProvider.requestSubscribers();
        }
    }

    @Override
    public void onRequest(SipMessage request) {
        // Requests and responses are both posted in a SipMessageRunnable to reach the main thread.
        handler.post(new SipMessageRunnable(this, request));
    }

    @Override
    public void onResponse(SipMessage response) {
        handler.post(new SipMessageRunnable(this, response));
    }

    /** A request from the softswitch, on the main thread. */
    void handleRequest(SipMessage request) {
        // Call requests go to CallManager, MESSAGE to Messaging and NOTIFY to presence. An ACK
        // gets no reply, as SIP forbids answering it, and every other method gets 501.
        if (request.method.equals("INVITE") || request.method.equals("BYE") || request.method.equals("CANCEL")) {
            calls.onRequest(request);
        } else if (request.method.equals("MESSAGE")) {
            messaging.receive(request);
        } else if (request.method.equals("NOTIFY")) {
            presenceChanged(request);
        } else if (!request.method.equals("ACK")) {
            SIPProvider.reply(request, 501, "Not Implemented");
        }
    }

    /** A user's presence, as the softswitch tells it: stored, and the screens told. */
    void presenceChanged(SipMessage notify) {
        String number = SipMessage.user(notify.header("From"));
        // Example: body "away\nIn a meeting" gives state 3 and that note; body "busy" gives state
        // 2 and an empty note; an unknown word gives state 0.
        String[] presence = notify.body.split("\n", 2);
        // The row is written before the 200 OK and the broadcast, so receivers that read the table
        // see the new state.
        CallLogDatabase.getInstance(this).updatePresence(number, PRESENCE_STATES.indexOf(presence[0]) + 1,
                presence.length > 1 ? presence[1] : "");
        SIPProvider.reply(notify, 200, "OK");
        broadcast(new Intent(MESSAGE_ACTION));
    }

    /** An answer to a request of ours other than REGISTER, on the main thread. */
    void handleResponse(SipMessage response) {
        // Routed by the CSeq method; answers to any other method are dropped.
        if (response.cseqMethod().equals("INVITE")) {
            calls.onResponse(response);
        } else if (response.cseqMethod().equals("SIGNUP")) {
            handleSignupAnswer(response);
        } else if (response.cseqMethod().equals("MESSAGE")) {
            messaging.answered(response);
        } else if (response.cseqMethod().equals("OPTIONS") && response.status == 200) {
            // Only a 200 to OPTIONS reaches here, so any other OPTIONS status leaves the stored
            // list as it was.
            String body = response.body.trim();
            // Example: body "1001\n1002\n" trims to two lines and gives two numbers; a blank body
            // gives an empty list rather than one empty number.
            ContactStore.getInstance(this).setSubscribers(body.length() == 0 ? new ArrayList<String>()
                    : Arrays.asList(body.split("\n")));
            // The broadcast makes an open subscribed numbers page show the new list.
            broadcast(new Intent(MESSAGE_ACTION));
        }
    }
}
