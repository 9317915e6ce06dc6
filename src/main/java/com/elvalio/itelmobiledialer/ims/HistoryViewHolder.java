/*
 * Plain holder of a messages-page row's views.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of a messages page row, and the number or group it shows.
 */
final class HistoryViewHolder {
    TextView headerText;
    CheckBox selectBox;
    TextView nameText;
    ImageView typeIcon;
    TextView numberText;
    TextView timeText;
    ImageView contactImage;
    TextView durationText;
    TextView notificationText;
    LinearLayout contentLayout;
    LinearLayout headerLayout;
    /**
     * Reused rows overwrite these. HistoryCheckChangeListener compares groupId against them to
     * ignore events from a row that now shows another conversation.
     */
    String number;
    String groupId;
}
