/*
 * Fields only: the row's views, plus the groupId of the group the row shows, so code that holds
 * the holder can reach both.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of a group messages page row, and the group it shows.
 */
final class GroupHistoryViewHolder {
    TextView header;
    CheckBox checkBox;
    TextView name;
    ImageView typeIcon;
    TextView number;
    TextView time;
    ImageView contactImage;
    TextView duration;
    TextView notification;
    LinearLayout content;
    LinearLayout headerLayout;
    String groupId;
}
