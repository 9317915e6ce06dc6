/*
 * Tag object of a More grid cell; MenuItemClickListener starts its action when the icon is tapped.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one More page item and the screen its icon opens.
 */
final class MenuItemHolder {

    TextView label;
    ImageView icon;
    Intent action;
}
