/*
 * Drives a single call through its states in SIPProvider.callState. startCall and an incoming
 * INVITE begin it, onResponse and fromCall move it on, and end logs it and returns the state to
 * READY. Screens learn of changes through CALL_ACTION broadcasts, and the call screen is opened by
 * an activity start. A runnable on the service's handler counts answered seconds; connected posts
 * it and end removes it. DialerService calls all of this on the main thread.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.media.CallClock;
import com.elvalio.itelmobiledialer.media.PacketStats;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.SipMessage;
import com.elvalio.itelmobiledialer.util.CallState;

/**
 * The one call the dialer handles at a time: its signalling through SIPProvider, the call screen,
 * the call controls applied through the AudioManager, and its call-log row when it ends.
 */
final class CallManager {

    final DialerService service;
    private String number;
    private boolean incoming;
    /** When the call began, for the call log. */
    private long date;
    /** SystemClock.elapsedRealtime() when the call was answered; 0 before. */
    private long connectedAt;
    /**
     * Seconds counted since the answer, reset by connected.
     */
    private int ticks;
    private boolean soundOff;

    private final Runnable tick = new CallTickRunnable(this);

    CallManager(final DialerService service) {
        this.service = service;
    }

    /** Every second of the answered call: a timer tick, and every ten seconds the link quality. */
    void secondPassed() {
        ticks++;
        service.broadcast(new Intent(DialerService.CALL_ACTION).putExtra(DialerService.EXTRA_CALL_TICK, true));
        // Example: ticks 10, 20 and 30 each also ask for the link quality.
        if (ticks % 10 == 0) {
            service.broadcast(new Intent(DialerService.CALL_ACTION).putExtra(DialerService.EXTRA_LINK_QUALITY, true));
        }
        // Reposting itself keeps the chain going once a second until end removes it.
        service.handler.postDelayed(tick, 1000);
    }

    /** startcall: calls the number and opens the call screen over the others. */
    void startCall(String number) {
        // A new call while another is under way is ignored.
        if (SIPProvider.callState != CallState.READY) {
            return;
        }
        begin(number, false);
        // CALLING lasts until a 180 or 183 makes it RINGING, or a 2xx answers it.
        SIPProvider.callState = CallState.CALLING;
        SIPProvider.invite(number, PacketStats.open());
        service.broadcast(new Intent(DialerService.DIALPAD_ACTION));
        openCallScreen("outgoing");
    }

    /** from_call: the call screen's buttons. */
    void fromCall(String choice) {
        CallState state = SIPProvider.callState;
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // Accept and reject act only in states where they fit; in any other state the press does
        // nothing.
        if ("accept".equals(choice)) {
            if (state == CallState.INCOMING) {
                SIPProvider.answer(PacketStats.open());
                connected();
            }
        } else if ("reject".equals(choice)) {
            // Reject refuses an incoming call with 603, cancels an outgoing one not yet answered,
            // and sends BYE in an answered one. In each case the call then ends.
            if (state == CallState.INCOMING) {
                SIPProvider.refuse(603, "Decline");
                end();
            } else if (state == CallState.CALLING || state == CallState.RINGING) {
                SIPProvider.cancel();
                end();
            } else if (state == CallState.CONNECTED) {
                SIPProvider.bye();
                end();
            }
        } else if ("start_mute".equals(choice) || "stop_mute".equals(choice)) {
            // The prefix decides: start_mute mutes the microphone and stop_mute unmutes it.
            audio.setMicrophoneMute(choice.startsWith("start"));
        } else if ("start_speaker".equals(choice) || "stop_speaker".equals(choice)) {
            audio.setSpeakerphoneOn(choice.startsWith("start"));
        } else if ("start_bluetooth".equals(choice)) {
            // The Bluetooth SCO link is started before audio is routed to it, and unrouted before
            // it is stopped.
            audio.startBluetoothSco();
            audio.setBluetoothScoOn(true);
        } else if ("stop_bluetooth".equals(choice)) {
            audio.setBluetoothScoOn(false);
            audio.stopBluetoothSco();
        } else if ("start_sound".equals(choice) || "stop_sound".equals(choice)) {
            // Remembered so that end can unmute the call stream if the call ends muted.
            soundOff = choice.startsWith("stop");
            audio.setStreamMute(AudioManager.STREAM_VOICE_CALL, soundOff);
        }
    }

    /** send_dtmf: a pad key pressed in the answered call. */
    void sendDtmf(String digit) {
        if (SIPProvider.callState == CallState.CONNECTED) {
            SIPProvider.info(digit);
        }
    }

    /** INVITE, BYE or CANCEL from the softswitch. */
    void onRequest(SipMessage request) {
        if (request.method.equals("INVITE")) {
            // In any state but READY, a new INVITE is answered with 486 and the current call is
            // left alone.
            if (SIPProvider.callState != CallState.READY) {
                SIPProvider.reply(request, 486, "Busy Here");
                return;
            }
            SIPProvider.incomingCall(request);
            begin(SipMessage.user(request.header("From")), true);
            SIPProvider.callState = CallState.INCOMING;
            SIPProvider.reply(request, 180, "Ringing");
            openCallScreen("incoming");
        } else if (request.method.equals("BYE")) {
            SIPProvider.reply(request, 200, "OK");
            // Every BYE or CANCEL gets its 200, but only one for the current call, in the matching
            // state, ends it.
            if (SIPProvider.isCall(request) && SIPProvider.callState == CallState.CONNECTED) {
                end();
            }
        } else if (request.method.equals("CANCEL")) {
            SIPProvider.reply(request, 200, "OK");
            if (SIPProvider.isCall(request) && SIPProvider.callState == CallState.INCOMING) {
                // The cancelled INVITE itself is then answered with 487.
                SIPProvider.refuse(487, "Request Terminated");
                end();
            }
        }
    }

    /** An answer to our INVITE. */
    void onResponse(SipMessage response) {
        if (!SIPProvider.isCall(response)) {
            return;
        }
        CallState state = SIPProvider.callState;
        // Pending covers both CALLING and RINGING, so a 2xx with no 180 before it still connects.
        boolean pending = state == CallState.CALLING || state == CallState.RINGING;
        if (response.status == 180 || response.status == 183) {
            if (pending) {
                SIPProvider.callState = CallState.RINGING;
                broadcastState("ringing");
            }
        } else if (response.status >= 200 && response.status < 300) {
            SIPProvider.ack();
            if (pending) {
                connected();
            } else if (state == CallState.READY) {
                // Answered after we cancelled: hang up at once.
                SIPProvider.bye();
            }
        } else if (response.status >= 300 && pending) {
            // Any status of 300 or more, such as 486, ends a pending call with duration 0.
            end();
        }
    }

    private void begin(String number, boolean incoming) {
        this.number = number;
        this.incoming = incoming;
        // Wall-clock time is kept for the log; the duration uses elapsed realtime, which clock
        // changes do not shift.
        date = System.currentTimeMillis();
        connectedAt = 0;
    }

    private void connected() {
        SIPProvider.callState = CallState.CONNECTED;
        connectedAt = SystemClock.elapsedRealtime();
        CallClock.CLOCK_OFFSET = connectedAt;
        ticks = 0;
        broadcastState("connected");
        service.handler.postDelayed(tick, 1000);
    }

    /** The call is over: its call-log row (0 outgoing, 1 incoming, 2 missed), and the screen closes. */
    private void end() {
        service.handler.removeCallbacks(tick);
        PacketStats.close();
        if (soundOff) {
            soundOff = false;
            ((AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
        }
        // Example: answered at 10000 ms and ended at 75500 ms gives 65 seconds, with the fraction
        // dropped; a call never answered gives 0.
        long duration = connectedAt == 0 ? 0 : (SystemClock.elapsedRealtime() - connectedAt) / 1000;
        // Example: an outgoing call is 0 even if unanswered, an answered incoming call is 1, and
        // an incoming call rejected or cancelled before answering is 2.
        int type = !incoming ? 0 : connectedAt != 0 ? 1 : 2;
        DatabaseHelper.getInstance(service).insertCallLog(number, duration, type, date);
        // READY is restored before "ended" goes out, so a screen reacting to that broadcast can
        // start a new call.
        SIPProvider.callState = CallState.READY;
        broadcastState("ended");
    }

    private void broadcastState(String state) {
        service.broadcast(new Intent(DialerService.CALL_ACTION).putExtra(DialerService.EXTRA_CALL_STATE, state));
    }

    private void openCallScreen(String fromDialer) {
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
        service.startActivity(new Intent(service, CallFrameGUIActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("from_dialer", fromDialer).putExtra("number", number));
    }
}
