/*
 * On a long press of the dial pad input, inflates the clipboard popup, wires its copy and paste
 * buttons to listeners that get this holder, and shows it as a focusable dropdown under the
 * pressed view.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/**
 * The copy/paste popup of the dial pad's number input, shown on a long press of the input.
 */
final class ClipboardMenuHolder implements View.OnLongClickListener {

    final ITelMobileDialerGUI activity;

    ClipboardMenuHolder(final ITelMobileDialerGUI activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        View content = activity.getLayoutInflater().inflate(R.layout.clipboard_popup, null);
        content.findViewById(R.id.copy).setOnClickListener(new CopySelectionListener(this));
        content.findViewById(R.id.paste).setOnClickListener(new PasteListener(this));
        // Stored in the activity's popup field, replacing any earlier popup, so the copy and paste
        // listeners can reach it through this holder.
        activity.popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        activity.popup.showAsDropDown(v);
        // Not consumed, so the input still selects its text for the copy.
        return false;
    }
}
