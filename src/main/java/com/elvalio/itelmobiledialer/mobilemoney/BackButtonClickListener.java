/*
 * Asks the hosting activity to show the input page when the back button is clicked; the fragment
 * must be attached to a MoneyTransferActivity for the cast to work.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * The confirmation page's back button: back to the input page.
 */
final class BackButtonClickListener implements View.OnClickListener {

    final MoneyTransferConfirmationFragment fragment;

    BackButtonClickListener(final MoneyTransferConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ((MoneyTransferActivity) fragment.getActivity()).showInputFragment();
    }
}
