/*
 * Click listener for More page icons: it reads the MenuItemHolder tagged on the icon's parent and
 * starts that holder's intent from the adapter's activity, so one instance can serve every cell.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

/**
 * Opens the screen of the item whose icon was tapped; the item is the holder on the icon's parent.
 */
final class MenuItemClickListener implements View.OnClickListener {

    final MorePageAdapter adapter;

    MenuItemClickListener(final MorePageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        MenuItemHolder holder = (MenuItemHolder) ((View) v.getParent()).getTag();
        adapter.activity.startActivity(holder.action);
    }
}
