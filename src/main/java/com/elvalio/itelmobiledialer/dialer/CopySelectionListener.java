/*
 * Copies the selected part of the activity's input field to the clipboard, using the text
 * clipboard API below Honeycomb and a plain-text ClipData from Honeycomb on. With a selection from
 * 3 to 7 made in either direction, min and max give 3 and 7 and substring(3, 7) is copied. A toast
 * confirms the copy, and the popup is dismissed whether or not anything was copied.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.ClipData;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class CopySelectionListener implements View.OnClickListener {

    final ClipboardMenuHolder menuHolder;

    CopySelectionListener(final ClipboardMenuHolder menuHolder) {
        this.menuHolder = menuHolder;
    }

    @Override
    public final void onClick(View v) {
        // A selection made right to left starts after it ends.
        int start = Math.min(menuHolder.activity.input.getSelectionStart(), menuHolder.activity.input.getSelectionEnd());
        int end = Math.max(menuHolder.activity.input.getSelectionStart(), menuHolder.activity.input.getSelectionEnd());

        String message = null;
        // An empty selection copies nothing and shows no toast.
        if (end != start) {
            message = menuHolder.activity.input.getText().toString().substring(start, end);
            try {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) menuHolder.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(message);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) menuHolder.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", message);
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(menuHolder.activity.getApplicationContext(), R.string.text_copied_to_clipboard, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        menuHolder.activity.popup.dismiss();

    }
}
