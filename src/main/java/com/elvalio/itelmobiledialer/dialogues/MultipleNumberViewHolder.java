/*
 * A plain holder with no logic; the adapter behind the confirm list sets and reads these fields.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * The views of one confirm dialogue row and its number, digits only.
 */
final class MultipleNumberViewHolder {

    TextView phoneNumberText;
    CheckBox selectBox;
    String number;
}
