/*
 * Row tap handler. toggle() flips the box and fires whatever change listener the box has, so row
 * taps and box taps take the same path.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * A tap anywhere on a people selection row checks or unchecks it.
 */
final class ContactClickListener implements View.OnClickListener {

    final ImsContactSelectionAdapter adapter;
    final ContactViewHolder holder;

    ContactClickListener(ImsContactSelectionAdapter adapter, ContactViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.checkBox.toggle();
    }
}
