/*
 * Lets a listener hear each close of the drawer's pad, called after the content hides.
 */
package com.elvalio.itelmobiledialer.customview;

/**
 * Told when the DTMF pad of a {@link MultiDirectionSlidingDrawer} closes.
 */
public interface DtmfPadCloseCallback {

    void onPadClosed();
}
