/*
 * Stores the typed search text in one of two history fragments and then restarts loader 0 with
 * that fragment as its callbacks, so the page's query runs again with the new text. Only
 * afterTextChanged acts; the other two callbacks are left empty.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters a history page as the search text changes.
 */
final class SearchTextWatcher implements TextWatcher {

    /**
     * Exactly one of these two fields is set, by whichever constructor ran; the other stays null
     * and decides which branch of afterTextChanged runs.
     */
    final ImsHistoryFragment historyFragment;
    final IMSHistoryFragment groupFragment;

    SearchTextWatcher(ImsHistoryFragment fragment) {
        historyFragment = fragment;
        groupFragment = null;
    }

    SearchTextWatcher(IMSHistoryFragment fragment) {
        historyFragment = null;
        groupFragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable text) {
        if (historyFragment != null) {
            // The query is stored before restartLoader, so it is already in place when the loader
            // starts again.
            historyFragment.query = text.toString();
            historyFragment.getLoaderManager().restartLoader(0, null, historyFragment);
        } else {
            groupFragment.query = text.toString();
            groupFragment.getLoaderManager().restartLoader(0, null, groupFragment);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
