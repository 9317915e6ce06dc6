/*
 * A click listener for messages-page rows. It opens the chat through the shared openChat, taking
 * the context from the adapter's host.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Opens the conversation of a messages page row.
 */
final class HistoryMenuClickListener implements View.OnClickListener {

    final ImsHistoryAdapter adapter;
    final long id;
    final String groupId;
    final String number;

    HistoryMenuClickListener(ImsHistoryAdapter adapter, long id, String groupId, String number) {
        this.adapter = adapter;
        this.id = id;
        this.groupId = groupId;
        this.number = number;
    }

    @Override
    public void onClick(View v) {
        HistoryItemClickListener.openChat(adapter.host.getActivity(), groupId, number);
    }
}
