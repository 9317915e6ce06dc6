/*
 * Check box listener for invite rows. It reads the contact id from the InviteRowHolder tagged on
 * the box's parent and adds it to the adapter's selectedIds, or removes it.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps the adapter's checked ids in step with a row's check box; the contact is the one the row
 * shows now (its holder is the tag of the box's parent).
 */
final class InviteCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    final ContactsAdapter adapter;

    InviteCheckChangeListener(final ContactsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Boxed as a Long so that remove below takes the Object overload and removes the id, not
        // the element at that index.
        Long id = Long.valueOf(((InviteRowHolder) ((View) button.getParent()).getTag()).contactId);
        if (!isChecked) {
            adapter.selectedIds.remove(id);
        } else if (!adapter.selectedIds.contains(id)) {
            adapter.selectedIds.add(id);
        }
    }
}
