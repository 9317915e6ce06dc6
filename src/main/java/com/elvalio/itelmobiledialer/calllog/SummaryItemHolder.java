/*
 * One holder per summary row view, refilled on each bind.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one summary row, the number it shows and the id of that number's last call.
 */
final class SummaryItemHolder {
	/**
	 * Read by the checked listener to select the call this row stands for.
	 */
	long id;
	String number;
	CheckBox checkBox;
	LinearLayout logItem;
	TextView nameText;
	TextView numberText;
	TextView timeText;
	TextView durationText;
	ImageView typeIcon;
	ImageView contactImage;
}
