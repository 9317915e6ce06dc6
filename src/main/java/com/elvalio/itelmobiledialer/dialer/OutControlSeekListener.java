/*
 * Subclass with no overrides: every callback is InControlSeekListener's and acts on whichever bar
 * reports the change.
 */
package com.elvalio.itelmobiledialer.dialer;

/**
 * Moves the highlight to the out gain bar's level label, as the in bar's listener does.
 */
final class OutControlSeekListener extends InControlSeekListener {

    OutControlSeekListener(final CallFrameGUIActivity activity) {
        super(activity);
    }
}
