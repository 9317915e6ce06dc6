/*
 * Pastes clipboard text into the activity's input field, replacing the current selection or, when
 * the whole text is selected, the whole text. The clipboard is read with the old text API below
 * Honeycomb and from the first primary clip item from Honeycomb on. After each outcome, pasted or
 * not, the popup is dismissed, and a toast follows only a paste.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.ClipData;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class PasteListener implements View.OnClickListener {

    final ClipboardMenuHolder menuHolder;

    PasteListener(final ClipboardMenuHolder menuHolder) {
        this.menuHolder = menuHolder;
    }

    @Override
    public final void onClick(View v) {

        String copiedText;
        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) menuHolder.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                copiedText = clipboard.getText().toString();
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) menuHolder.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();

                // No clip at all ends the paste with nothing changed.
                if (clip == null) {
                    menuHolder.activity.popup.dismiss();
                    return;
                }

                copiedText = clip.getItemAt(0).getText().toString(); // paste
            }
        } catch (Exception e) {
            // On a clipboard error, or a clip without text, nothing is pasted and the popup closes.
            e.printStackTrace();
            menuHolder.activity.popup.dismiss();
            return;
        }

        int position = Math.min(menuHolder.activity.input.getSelectionStart(), menuHolder.activity.input.getSelectionEnd());
        int end = Math.max(menuHolder.activity.input.getSelectionStart(), menuHolder.activity.input.getSelectionEnd());

        int length = menuHolder.activity.input.getText().length();

        // Also true for an empty field with no selection, where 0 - 0 equals length 0.
        if ((end - position) == length) {
            menuHolder.activity.input.setText(copiedText);
            menuHolder.activity.input
                    .setSelection(menuHolder.activity.input.getText().length());
        } else {
            // Example: text "12345", selection 1 to 3, clip "ab" gives "1" + "ab" + "45" =
            // "1ab45", and the cursor lands at 1 + 2 = 3.
            CharSequence currentText = menuHolder.activity.input.getText().subSequence(0, length);
            StringBuilder builder = new StringBuilder("");
            builder.append(currentText, 0, position).append(copiedText)
                    .append(currentText, end, length);
            menuHolder.activity.input.setText(builder);
            // cursor goes right after the pasted text
            menuHolder.activity.input.setSelection(position + copiedText.length());
        }
        menuHolder.activity.popup.dismiss();

        Toast.makeText(menuHolder.activity.getApplicationContext(), R.string.text_pasted,
                Toast.LENGTH_SHORT).show();

    }
}
