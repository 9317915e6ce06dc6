/*
 * Keeps one shared connection to the money server together with the data its answers bring.
 * connect opens the socket with a five-second timeout and starts a daemon reader. The reader
 * parses each line as a type word followed by a JSON object, stores any lists, and sends an
 * app-only broadcast with success and message extras. When the stream ends, state is reset only if
 * that socket is still the current one, and release drops the singleton so the next getInstance
 * builds a fresh one.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The connection to the money server (its address is a setting: money_server_host and
 * money_server_port). A reader thread takes each answer line, keeps what it carries and sends the
 * global broadcast that the pages' receivers listen for.
 */
public class MoneyTransferState {

    /**
     * Extra names shared by the broadcasts sent here and the receivers that read them.
     */
    static final String EXTRA_SUCCESS = "success";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_TOTAL_COST = "total_cost";
    static final String EXTRA_SMS_COST = "sms_cost";

    /** The request DataLoadTask sends. */
    static String requestType = "";
    static String requestData = "";
    /**
     * The report page's progress dialog, shared statically; LoginReceiver dismisses it for login
     * and country answers.
     */
    static ProgressDialog progressDialog;

    /**
     * Created on first use under the class lock; release clears it.
     */
    private static MoneyTransferState instance;

    private final Context context;
    private Socket socket;
    /**
     * volatile because the reader thread clears it while other threads check it without the lock.
     */
    private volatile boolean connected;
    /**
     * Guarded by this object's lock: set by handleTimeout, cleared when the late transfer answer
     * is dropped or when the connection ends.
     */
    private boolean transferTimedOut;

    /**
     * Written by the reader thread and read from the main thread, hence volatile.
     */
    volatile boolean loggedIn;
    CurrencyInfo currency = new CurrencyInfo();
    ServiceData serviceData = new ServiceData();
    /**
     * Each answer assigns a new list here rather than changing the old one, so a list already
     * handed out does not change while in use.
     */
    ArrayList countries = new ArrayList();
    ArrayList report = new ArrayList();

    private MoneyTransferState(Context context) {
        // The application context is kept, so the singleton holds on to no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized MoneyTransferState getInstance(Context context) {
        // The context of the first call is the one used; the contexts of later callers are
        // ignored.
        if (instance == null) {
            instance = new MoneyTransferState(context);
        }
        return instance;
    }

    public boolean isConnected() {
        return connected;
    }

    public Socket getConnection() {
        return socket;
    }

    /** Opens the connection and starts its reader; blocks, so not on the main thread. */
    public synchronized void connect() {
        // A call while already connected does nothing, so callers may call connect before every
        // send.
        if (connected) {
            return;
        }
        try {
            Socket s = new Socket();
            // The 5000 ms timeout limits how long a caller's thread blocks when the server cannot
            // be reached.
            s.connect(new InetSocketAddress(context.getString(R.string.money_server_host),
                    context.getResources().getInteger(R.integer.money_server_port)), 5000);
            socket = s;
            connected = true;
            // The reader gets this socket, so when it ends it can tell whether it was still the
            // current connection.
            Thread reader = new Thread(new MoneyReaderRunnable(this, s), "money-reader");
            reader.setDaemon(true);
            reader.start();
        } catch (IOException e) {
            connected = false;
        }
    }

    /** Closes the connection and lets the next getInstance start afresh. */
    public void release() {
        // Uses the same class lock as getInstance, so a concurrent getInstance sees either the old
        // instance or none.
        synchronized (MoneyTransferState.class) {
            if (instance == this) {
                instance = null;
            }
        }
        connected = false;
        try {
            if (socket != null) {
                // Closing the socket makes the reader's readLine fail, which ends the reader
                // thread.
                socket.close();
            }
        } catch (IOException e) {
        }
    }

    /** The transfer got no answer in time: its answer, if it still comes, is not shown. */
    public synchronized void handleTimeout() {
        // Locked like the reader's check of the flag, so a timeout and an answer that arrive
        // together are settled one way or the other.
        transferTimedOut = true;
    }

    void read(Socket s) {
        try {
            // Answers are read as UTF-8 text, one answer per line.
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                try {
                    // A malformed line is logged and skipped, and reading continues with the next
                    // line.
                    answer(line);
                } catch (JSONException e) {
                    android.util.Log.w("LogMobileMoney", "bad answer: " + line);
                }
            }
        } catch (IOException e) {
        }
        // Only the reader of the current socket resets the state, so a reader of a replaced socket
        // cannot mark a newer connection as down.
        synchronized (this) {
            if (socket == s) {
                connected = false;
                loggedIn = false;
                transferTimedOut = false;
            }
        }
    }

    private void answer(String line) throws JSONException {
        // For "login {"ok":true}" the type is login and the rest is parsed as JSON; a bare
        // "report" gives an empty object and so a failure.
        int space = line.indexOf(' ');
        String type = space < 0 ? line : line.substring(0, space);
        JSONObject answer = new JSONObject(space < 0 ? "{}" : line.substring(space + 1));
        // A missing ok counts as failure.
        boolean success = answer.optBoolean("ok");
        Intent intent;
        if (type.equals("login")) {
            loggedIn = success;
            // optString gives an empty string when the server sends no currency.
            currency.code = answer.optString("currency");
            intent = new Intent("login_success_action");
        } else if (type.equals("countries")) {
            ArrayList list = new ArrayList();
            JSONArray items = answer.optJSONArray("countries");
            // A missing array leaves the list empty; an item missing a field throws, the whole
            // line is skipped, and the earlier list stays.
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                list.add(new Country(item.getInt("id"), item.getString("code"), item.getString("name")));
            }
            // Assigned only after the whole array has parsed, so a bad item leaves the old list in
            // place.
            countries = list;
            intent = new Intent("counrty_list_action");
        } else if (type.equals("services")) {
            ServiceData data = new ServiceData();
            JSONArray items = answer.optJSONArray("services");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                ArrayList accounts = new ArrayList();
                // Each service's account names are kept at the same index as its name, so
                // serviceTypes and accountTypes pair up by position.
                JSONArray names = item.getJSONArray("accounts");
                for (int j = 0; j < names.length(); j++) {
                    accounts.add(names.getString(j));
                }
                data.serviceTypes.add(item.getString("name"));
                data.accountTypes.add(accounts);
            }
            serviceData = data;
            intent = new Intent("bank_list_action");
        } else if (type.equals("quote")) {
            intent = new Intent("amount_action").putExtra(EXTRA_TOTAL_COST, answer.optString("total"))
                    .putExtra(EXTRA_SMS_COST, answer.optString("sms"));
        } else if (type.equals("transfer")) {
            synchronized (this) {
                // An answer arriving after a timeout is dropped once, and the flag is cleared so
                // that the next transfer's answer is shown.
                if (transferTimedOut) {
                    transferTimedOut = false;
                    return;
                }
            }
            intent = new Intent("money_transfer_action");
        } else if (type.equals("report")) {
            ArrayList list = new ArrayList();
            JSONArray items = answer.optJSONArray("transfers");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Each transfer becomes three text lines: date, country and status; then service,
                // account in brackets and number; then amount with the currency code from the last
                // login.
                list.add(item.getString("date") + "  " + item.getString("country") + "  " + item.getString("status")
                        + "\n" + item.getString("service") + " (" + item.getString("account") + ") "
                        + item.getString("number") + "\n" + item.getString("amount") + " " + currency.code);
            }
            report = list;
            intent = new Intent("report_action");
        } else {
            // Unknown types send no broadcast.
            return;
        }
        // Every broadcast carries success and the server's message, which is empty when the server
        // sends none.
        intent.putExtra(EXTRA_SUCCESS, success).putExtra(EXTRA_MESSAGE, answer.optString("message"));
        // setPackage limits delivery to this app's own receivers.
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
