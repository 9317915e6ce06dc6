/*
 * Immutable value for one More grid cell: iconRes and label are resource ids, and action is the
 * intent the cell starts.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;

/**
 * One item of the More page: its icon, its label and the screen it opens.
 */
final class MenuItemModel {

    final int iconRes;
    final int label;
    final Intent action;

    MenuItemModel(int iconRes, int label, Intent action) {
        this.iconRes = iconRes;
        this.label = label;
        this.action = action;
    }
}
