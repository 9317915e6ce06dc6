/*
 * One instance per row, bound to a fixed position. It reaches the dialogue through the adapter and
 * overwrites that position's Boolean, which ConfirmDialogue.onConfirm later reads.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.widget.CompoundButton;

/**
 * Stores a confirm dialogue row's check in the dialogue's checkedStates at the row's position.
 */
final class NumberCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final MultipleNumberAdapter adapter;
    private final int position;

    NumberCheckedChangeListener(final MultipleNumberAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Uses set rather than add, so the entry at this position must already exist.
        adapter.dialogue.checkedStates.set(position, Boolean.valueOf(isChecked));
    }
}
