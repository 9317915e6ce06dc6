/*
 * One holder per row view, refilled on each bind.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one call-log row and the id of the call it shows; kept as the row's tag.
 */
final class CallLogItemHolder {
	/**
	 * Whether this row shows a date header above it.
	 */
	boolean showHeader;
	/**
	 * Read by the checked listener when the box changes, to know which call to select.
	 */
	long id;
	CheckBox checkBox;
	LinearLayout headerLayout;
	TextView headerText;
	LinearLayout logItem;
	TextView nameText;
	TextView numberText;
	TextView timeText;
	TextView durationText;
	ImageView typeIcon;
	ImageView contactImage;
}
