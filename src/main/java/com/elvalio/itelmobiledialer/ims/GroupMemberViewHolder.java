/*
 * Plain holder for the views of one member row. Its package-private fields are set and read
 * directly by the code that builds the row; it has no logic of its own.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of one row of the members dialog. */
final class GroupMemberViewHolder {
    TextView name;
    ImageView state;
    TextView status;
    ImageView avatar;
    ImageButton callButton;
    ImageButton videoButton;
    ImageButton addToContactButton;
    ImageButton removeButton;
}
