/*
 * Turns each money server broadcast into a page change or a message. Every branch first dismisses
 * the progress dialog that its own request showed; on success it moves on, and on failure it shows
 * the server's message in a service dialog. The branches use different dialog fields because each
 * page keeps its own.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The money server's answers that move the activity from page to page: the login, the countries
 * (report to input), the quote (input to confirmation) and the transfer's result.
 */
final class LoginReceiver extends BroadcastReceiver {

    final MoneyTransferActivity activity;

    LoginReceiver(final MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Read once for every action; a missing success extra counts as failure, and message is
        // null when the extra is absent.
        boolean success = intent.getBooleanExtra(MoneyTransferState.EXTRA_SUCCESS, false);
        String message = intent.getStringExtra(MoneyTransferState.EXTRA_MESSAGE);
        if (action.equals("login_success_action")) {
            dismiss(MoneyTransferState.progressDialog);
            // A successful login changes no page here.
            if (!success) {
                activity.showServiceDialog(message);
            }
        } else if (action.equals("counrty_list_action")) {
            dismiss(MoneyTransferState.progressDialog);
            if (success) {
                // The activity's list is refilled in place rather than replaced, so whatever holds
                // that same list object sees the new countries.
                activity.countries.clear();
                activity.countries.addAll(MoneyTransferActivity.mobileMoneyManager.countries);
                activity.showInputFragment();
            } else {
                activity.showServiceDialog(message);
            }
        } else if (action.equals("amount_action")) {
            dismiss(MoneyTransferInputFragment.progressDialog);
            if (success) {
                // Filled before showConfirmFragment so the values are already set when the
                // confirmation page is shown.
                MoneyTransferActivity.apiHelper.totalCost = intent.getStringExtra(MoneyTransferState.EXTRA_TOTAL_COST);
                MoneyTransferActivity.apiHelper.smsCost = intent.getStringExtra(MoneyTransferState.EXTRA_SMS_COST);
                MoneyTransferActivity.apiHelper.confirmationMessage = message;
                activity.showConfirmFragment();
            } else {
                activity.showServiceDialog(message);
            }
        } else if (action.equals("money_transfer_action")) {
            dismiss(MoneyTransferConfirmationFragment.progressDialog);
            // Reset whatever the result, before the result dialog is shown.
            MoneyTransferActivity.loading = false;
            activity.showConfirmDialog(message, success);
        }
    }

    /**
     * Safe for a page that never showed its dialog (null), and a dialog no longer showing is left
     * alone.
     */
    static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
