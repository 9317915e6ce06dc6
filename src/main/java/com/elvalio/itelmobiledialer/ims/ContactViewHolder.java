/*
 * Fields only, with no logic. ContactClickListener toggles checkBox, and the selection adapter
 * fills the rest.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a people selection row.
 */
final class ContactViewHolder {
    TextView name;
    ImageView state;
    TextView status;
    TextView notification;
    ImageView contactImage;
    CheckBox checkBox;
}
