/*
 * Bound to one cell position. The tap goes from the adapter to its fragment and on to that
 * fragment's listener, which receives only the position.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** A tap on an emoticon cell tells the pad's host which emoticon it was. */
final class EmoticonPickListener implements View.OnClickListener {

    final EmoAdapter owner;
    private final int position;

    EmoticonPickListener(EmoAdapter adapter, int position) {
        this.owner = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        owner.fragment.listener.onEmoticonClicked(position);
    }
}
