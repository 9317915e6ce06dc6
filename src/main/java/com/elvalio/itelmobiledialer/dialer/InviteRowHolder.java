/*
 * Holder kept as a row view's tag; InviteCheckChangeListener reads its contactId when the row's
 * check box changes.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one invite list row and the contact it shows.
 */
final class InviteRowHolder {

    boolean sectionStart;
    long contactId;
    TextView nameView;
    CheckBox checkBox;
    ImageView photoView;
    View rowView;
}
