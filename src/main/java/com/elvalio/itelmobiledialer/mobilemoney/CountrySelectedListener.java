/*
 * Passes the selected spinner position to the fragment's onCountrySelected; losing the selection
 * does nothing. A spinner also reports its first selection once it is laid out, so this can run
 * before the user picks.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/**
 * A country chosen on the input page: its services are loaded.
 */
final class CountrySelectedListener implements AdapterView.OnItemSelectedListener {

    final MoneyTransferInputFragment fragment;

    CountrySelectedListener(final MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.onCountrySelected(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
