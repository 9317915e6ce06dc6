/*
 * Passes the grid position of the clicked attachment icon to the fragment's listener through
 * pickAttachment; the position is fixed when the listener is made for its cell.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** An icon of the attachment grid: its position is the kind of attachment to pick. */
final class ShareOptionClickListener implements View.OnClickListener {

    final MultimediaShareGridAdapter adapter;
    private final int position;

    ShareOptionClickListener(MultimediaShareGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        adapter.fragment.listener.pickAttachment(position);
    }
}
