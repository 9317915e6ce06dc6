/*
 * Shows the report list, which showReport refills from the manager's report, and starts a new
 * transfer from its button. While resumed it listens for report and login broadcasts. On each
 * resume it either loads the report, when already logged in, or builds a login request from the
 * dialer's saved user name and password and asks the activity to send it.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The first page: the account's transfers as the money server reports them, and the way to a
 * new transfer. It logs in to the money server with the dialer's user name and password first.
 */
public class MoneyTransferReportFragment extends Fragment {

    /**
     * The adapter wraps this same list, so showReport refills it in place and notifies, instead of
     * making a new adapter.
     */
    private final ArrayList reportLines = new ArrayList();
    private ArrayAdapter reportAdapter;
    /**
     * Made once with the fragment, so the same instance is registered in onResume and unregistered
     * in onPause.
     */
    private BroadcastReceiver reportReceiver = new ReportReceiver(this);

    public MoneyTransferReportFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.money_transfer_report_layout, container, false);
        reportAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, reportLines);
        ((ListView) view.findViewById(R.id.report_list)).setAdapter(reportAdapter);
        view.findViewById(R.id.new_transfer_button).setOnClickListener(new NewTransferClickListener(this));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("report_action");
        filter.addAction("login_success_action");
        // Listening only between onResume and onPause, so answers that arrive while the page is
        // paused are not received here.
        getActivity().registerReceiver(reportReceiver, filter);

        // loggedIn is set by the reader thread from the login answer and cleared when the
        // connection ends, so a dropped connection leads to a fresh login here.
        if (MoneyTransferActivity.mobileMoneyManager.loggedIn) {
            new ReportLoadTask(this).execute();
        } else {
            // A missing user name or password becomes an empty string in the request.
            SharedPreferences prefs = getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
            try {
                // These shared static fields hold the request to send, so they are set before
                // sendDialerLoginRequest is called.
                MoneyTransferState.requestType = "login";
                MoneyTransferState.requestData = new JSONObject().put("username", prefs.getString("username", ""))
                        .put("password", prefs.getString("password", "")).toString();
            } catch (JSONException e) {
                // put throws only for a null name or a non-finite number, and neither can occur
                // with these string values.
                throw new IllegalStateException(e);
            }
            ((MoneyTransferActivity) getActivity()).sendDialerLoginRequest();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(reportReceiver);
    }

    void showReport() {
        // Copied into the adapter's own list; the manager's report is replaced by a new list on
        // each answer, so the adapter could not simply share it.
        reportLines.clear();
        reportLines.addAll(MoneyTransferActivity.mobileMoneyManager.report);
        reportAdapter.notifyDataSetChanged();
    }
}
