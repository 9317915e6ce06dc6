/*
 * Plain holder for one contact row's views, filled and read elsewhere, with no logic.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one phonebook_contact_row.
 */
final class RowViewHolder {

	TextView headerView;
	TextView nameView;
	ImageView callFreeView;
	ImageView photoView;
	ImageView presenceView;
}
