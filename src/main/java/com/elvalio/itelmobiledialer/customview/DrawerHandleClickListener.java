/*
 * Forwards taps on the drawer's handle to the drawer, choosing open or close from its expanded
 * flag, which open() and close() keep up to date.
 */
package com.elvalio.itelmobiledialer.customview;

import android.view.View;

/** A tap on the drawer's handle opens the drawer, or closes it when open. */
final class DrawerHandleClickListener implements View.OnClickListener {

    final MultiDirectionSlidingDrawer drawer;

    DrawerHandleClickListener(MultiDirectionSlidingDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public final void onClick(View handle) {
        if (drawer.expanded) {
            drawer.close();
        } else {
            drawer.open();
        }
    }
}
