/*
 * Text watcher on the invite search box. Only afterTextChanged acts: it calls restartLoader for
 * loader 0 with the fragment as callbacks, which drops the old query and starts a new one on every
 * edit, once per typed character.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Loads the invite list again for each change of the search text; the loader reads the text.
 */
final class SearchTextWatcher implements TextWatcher {

    final InviteFriendsFragment fragment;

    SearchTextWatcher(final InviteFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        fragment.getLoaderManager().restartLoader(0, null, fragment);
    }
}
