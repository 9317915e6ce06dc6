/*
 * Routes two broadcasts to the input fragment. A services answer either fills the service types or
 * shows the server's message; a country list answer refills the countries starting from position
 * 0.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The money server's answers that fill the input page: the country list and the chosen
 * country's services.
 */
final class ListUpdateReceiver extends BroadcastReceiver {

    final MoneyTransferInputFragment fragment;

    ListUpdateReceiver(final MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignored when the fragment is not attached to its activity, since the calls below act on
        // its page.
        if (!fragment.isAdded()) {
            return;
        }
        if (intent.getAction().equals("bank_list_action")) {
            // The progress dialog from CountryServiceTask is dismissed whether or not the request
            // succeeded.
            LoginReceiver.dismiss(MoneyTransferInputFragment.progressDialog);
            if (intent.getBooleanExtra(MoneyTransferState.EXTRA_SUCCESS, false)) {
                fragment.populateServiceTypes();
            } else {
                fragment.showMessageDialog(intent.getStringExtra(MoneyTransferState.EXTRA_MESSAGE));
            }
        } else if (intent.getAction().equals("counrty_list_action")) {
            fragment.populateCountries(0);
        }
    }
}
