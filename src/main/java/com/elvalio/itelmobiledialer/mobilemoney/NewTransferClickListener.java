/*
 * A tap starts the new-transfer flow. The stored username becomes the only account in the list
 * passed to fetchTransferOptions, which asks the server for destinations.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.view.View;

/**
 * The report page's way to a new transfer: asks for the countries the user's account can send
 * to.
 */
final class NewTransferClickListener implements View.OnClickListener {

    final MoneyTransferReportFragment fragment;

    NewTransferClickListener(final MoneyTransferReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The cast below assumes the fragment is hosted by MoneyTransferActivity and is still
        // attached.
        String username = fragment.getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE)
                .getString("username", "");
        ((MoneyTransferActivity) fragment.getActivity()).fetchTransferOptions(new String[] { username });
    }
}
