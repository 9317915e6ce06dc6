/*
 * Drawer listener on the call screen: each time the sliding drawer closes it calls the static
 * CallFrameGUIActivity.resetDtmfCount for its activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;

/**
 * Starts the DTMF count again when the pad's drawer is closed.
 */
final class DrawerCloseListener implements MultiDirectionSlidingDrawer.OnDrawerCloseListener {

    final CallFrameGUIActivity activity;

    DrawerCloseListener(final CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDrawerClosed() {
        CallFrameGUIActivity.resetDtmfCount(activity);
    }

}
