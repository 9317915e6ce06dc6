/*
 * Keeps the adapter's selectedNumbers in step with one row's check box.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;

/**
 * Adds a row's number to the people chosen when checked, and takes it out when not.
 */
final class ContactCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    final ImsContactSelectionAdapter adapter;
    final String number;

    ContactCheckChangeListener(ImsContactSelectionAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public void onCheckedChanged(CompoundButton box, boolean checked) {
        // Removing before adding means a repeated checked event leaves one entry rather than two.
        adapter.selectedNumbers.remove(number);
        if (checked) {
            adapter.selectedNumbers.add(number);
        }
    }
}
