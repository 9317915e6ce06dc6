/*
 * An option in the message popup. It copies the static SendMessageActivity.pendingText, which must
 * already hold the chosen message when this runs.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/** Copies the chosen message to the clipboard. */
final class CopyOptionClickListener implements View.OnClickListener {

    final MessageOptionsPopup host;

    CopyOptionClickListener(MessageOptionsPopup host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        // Uses the older android.text.ClipboardManager, whose setText takes plain text.
        ClipboardManager clipboard = (ClipboardManager) host.context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(SendMessageActivity.pendingText);
        Toast.makeText(host.context, R.string.text_copied_to_clipboard, Toast.LENGTH_SHORT).show();
        host.dismiss();
    }
}
