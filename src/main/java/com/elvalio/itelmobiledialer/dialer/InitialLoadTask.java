/*
 * Runnable that calls initLoader for loader 0 with the fragment as callbacks; initLoader reuses an
 * existing loader 0, whereas SearchTextWatcher restarts it.
 */
package com.elvalio.itelmobiledialer.dialer;

/**
 * Starts loading the invite list's contacts once the adapter is bound.
 */
final class InitialLoadTask implements Runnable {

    final InviteFriendsFragment fragment;

    InitialLoadTask(final InviteFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.getLoaderManager().initLoader(0, null, fragment);
    }
}
