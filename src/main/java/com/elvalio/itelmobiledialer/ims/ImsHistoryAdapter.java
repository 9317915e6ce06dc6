/*
 * Binds the conversation-history cursor into list rows, covering both one-to-one chats and groups.
 * The adapter shares state with its ImsHistoryFragment host. It fills the host's name and photo
 * caches and records the scroll position there. It reads the host's edit mode and selection sets
 * to decide each row's checkbox. When the last loaded row appears before the host is up to date,
 * it asks the host's loader to reload. For each row it peeks at the previous cursor row to decide
 * whether to show a date header. It also builds the preview text from either the message body or a
 * file-transfer status code.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.EmoticonSet;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class ImsHistoryAdapter extends android.support.v4.widget.CursorAdapter {
    final ImsHistoryFragment host;

    public ImsHistoryAdapter(ImsHistoryFragment imsHistoryFragment) {
        super(imsHistoryFragment.getActivity(), null, false);
        host = imsHistoryFragment;
        // Building an adapter replaces the host's caches with empty maps, so lookups start again
        // for each new adapter.
        host.nameByNumber = new HashMap();
        host.photoByNumber = new HashMap();
    }

    @Override
    public final void bindView(View v, Context context, Cursor cursor) {
        HistoryViewHolder historyViewHolder = (HistoryViewHolder)v.getTag();
        // Every bind saves the list's first visible position and that child's top offset in the
        // host. The offset is 0 when the list has no child yet.
        host.savedPosition = host.historyList.getFirstVisiblePosition();
        View view = host.historyList.getChildAt(0);
        host.savedOffset = (view == null ? 0 : view.getTop());
        // Outside edit mode the checkbox is hidden and also unchecked, so leaving edit mode clears
        // any visible ticks.
        if(host.editMode) {
            historyViewHolder.selectBox.setVisibility(View.VISIBLE);
        }
        else {
            historyViewHolder.selectBox.setVisibility(View.GONE);
            historyViewHolder.selectBox.setChecked(false);
        }

        // Binding the row at index latestCount - 1 while upToDate is false restarts the host's
        // loader. For example, with latestCount 20 this happens when row 19 is bound.
        if(cursor.getPosition() == host.latestCount - 1 && !host.upToDate) {
            host.getLoaderManager().restartLoader(0, null, host);
        }

        String number = cursor.getString(cursor.getColumnIndex("number"));
        String content = cursor.getString(cursor.getColumnIndex("messagecontent"));
        int messageType = cursor.getInt(cursor.getColumnIndex("messagetype"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
        int deliveryStatus = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
        // The cursor is moved to the previous row to compare dates, then moved back. The rest of
        // this method and the CursorAdapter both expect it on the current row. On row 0,
        // moveToPosition(-1) returns false, so previousDate stays empty.
        int cursorOld = cursor.getPosition();
        // The pattern has day granularity, so two messages at 09:00 and 23:00 on the same day
        // format equally and share one header.
        DateFormat formatter = new SimpleDateFormat("dd, MMM yyyy");

        String currentDate = formatter.format(cursor.getLong(cursor.getColumnIndex("date")));
        String previousDate = "";
        if(cursor.moveToPosition(cursorOld - 1)) {
            previousDate = formatter.format(cursor.getLong(cursor.getColumnIndex("date")));
        }

        cursor.moveToPosition(cursorOld);

        // A date header is shown on the first row of each day
        boolean showHeader = previousDate.equalsIgnoreCase("") || !currentDate.equalsIgnoreCase(previousDate);
        if(showHeader) {
            historyViewHolder.headerLayout.setVisibility(View.VISIBLE);
            DateFormat format = new SimpleDateFormat("dd, MMM yyyy");
            String datetext = format.format(date);
            // A header that matches today's or yesterday's formatted date is replaced by the
            // localized word. For example, a message sent 24 hours earlier on the previous
            // calendar day is labeled yesterday.
            String todayDate = format.format(new Date());
            String yesterdayDate = format.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS));
            if(datetext.equals(todayDate)) {
                datetext = host.getString(R.string.today);
            }
            else if(datetext.equals(yesterdayDate)) {
                datetext = host.getString(R.string.yesterday);
            }

            historyViewHolder.headerText.setText(datetext);
        }
        else {
            historyViewHolder.headerLayout.setVisibility(View.GONE);
        }

        historyViewHolder.number = number;
        historyViewHolder.groupId = groupId;
        // A row is ticked when its number is in the host's selectedNumbers or its group id is in
        // selectedNames.
        if(!host.selectedNumbers.contains(number) && !host.selectedNames.contains(groupId)) {
            historyViewHolder.selectBox.setChecked(false);
        }
        else {
            historyViewHolder.selectBox.setChecked(true);
        }

        // A short time, such as 3:30 PM in a US locale.
        DateFormat dtFormater = DateFormat.getTimeInstance(DateFormat.SHORT);
        historyViewHolder.timeText.setText(dtFormater.format(new Date(date)));
        // Types 1 and 2 both get the incoming icon and 0 gets the outgoing icon. Any other type
        // keeps whatever icon the recycled view already had.
        if(messageType == 1) {
            historyViewHolder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        }
        else if(messageType == 0) {
            historyViewHolder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
        }
        else if(messageType == 2) {
            historyViewHolder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        }

        String contactName;
        // containsKey is used rather than a null check, so a number with no contact name is cached
        // as null and not looked up again.
        if(!host.nameByNumber.containsKey(number)) {
            contactName = ContactHelper.getContactName(host.getActivity(), number);
            host.nameByNumber.put(number, contactName);
        }
        else {
            contactName = (String) host.nameByNumber.get(number);
        }

        // Group rows show the stored group name and a member count from the database. For example,
        // three members give "3 Participants".
        if(groupId != null) {
            historyViewHolder.nameText.setText(CallLogDatabase.getInstance(host.getActivity()).getGroupName(groupId));
            historyViewHolder.numberText.setText(CallLogDatabase.getInstance(host.getActivity()).getGroupMembers(groupId).length + " Participants");
        }
        else if(contactName == null || contactName.equals("")) {
            historyViewHolder.nameText.setText(number);
            historyViewHolder.numberText.setText(host.getString(R.string.unknown));
        }
        else {
            historyViewHolder.nameText.setText(contactName);
            historyViewHolder.numberText.setText(number);
        }

        Bitmap photoImg = null;
        // Photos are decoded at 96 by 96 and cached per number, including null results for numbers
        // with no photo.
        if(!host.photoByNumber.containsKey(number)) {
            photoImg = ProfileImageHelper.getContactBitmap(context, number, 96, 96);
            host.photoByNumber.put(number, photoImg);
        }
        else {
            photoImg = (Bitmap) host.photoByNumber.get(number);
        }

        if(groupId != null) {
            historyViewHolder.contactImage.setImageResource(R.drawable.ic_action_group);
        }
        else if(photoImg == null) {
            historyViewHolder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        }
        else {
            historyViewHolder.contactImage.setImageBitmap(photoImg);
        }

        // durationText is used here as the message preview line.
        TextView messageText = historyViewHolder.durationText;
        // Content starting with "[file]:" is a file transfer, and its status code picks the text.
        // For outgoing transfers, 200 is success, 404 is failure and anything else is ongoing. For
        // incoming transfers, 200 is success, 1000 is ongoing and 404 is failure.
        if(content.startsWith("[file]:")) {
            if(messageType == 0) {
                if(deliveryStatus == 200) {
                    messageText.setText(R.string.ft_sending_successful);
                }
                else if(deliveryStatus == 404) {
                    messageText.setText(R.string.ft_sending_failed);
                }
                else {
                    messageText.setText(R.string.ft_sending_ongoing);
                }
            }
            else if(messageType == 1) {
                if(deliveryStatus == 200) {
                    messageText.setText(R.string.ft_receiving_sucessful);
                }
                else if(deliveryStatus == 1000) {
                    messageText.setText(R.string.ft_receiving_ongoing);
                }
                else if(deliveryStatus == 404) {
                    messageText.setText(R.string.ft_receiving_failed);
                }
            }
        }
        else {
            messageText.setText(EmoticonSet.getSmiledText(host.getActivity(), content));
        }

        // Unread counts come from the per-number query for chats and the per-group query for
        // groups.
        int unreadCount = 0;
        if(groupId == null) {
            unreadCount = CallLogDatabase.getInstance(host.getActivity()).getUnreadMessageCount(number);
        }
        else {
            unreadCount = CallLogDatabase.getInstance(host.getActivity()).getGroupUnreadMessageCount(groupId);
        }

        if(unreadCount > 0) {
            historyViewHolder.notificationText.setVisibility(View.VISIBLE);
            historyViewHolder.notificationText.setText(String.valueOf(unreadCount));
        }
        else {
            historyViewHolder.notificationText.setVisibility(View.GONE);
        }

        // New listeners are made on every bind so they carry this row's id, group and number, not
        // those of an earlier row shown by the same view.
        historyViewHolder.contentLayout.setOnClickListener(new HistoryMenuClickListener(this, id, groupId, number));
        historyViewHolder.selectBox.setOnCheckedChangeListener(new HistoryCheckChangeListener(this, groupId));
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The host's layout inflater is used, called with its saved state bundle.
        View view = host.getLayoutInflater(host.savedState).inflate(R.layout.ims_history_items, null);
        HistoryViewHolder holder = new HistoryViewHolder();
        holder.headerText = (TextView) view.findViewById(R.id.pcl_header);
        holder.selectBox = (CheckBox) view.findViewById(R.id.item_select);
        holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
        holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
        holder.numberText = (TextView) view.findViewById(R.id.pcl_number);
        holder.timeText  = (TextView) view.findViewById(R.id.pcl_time);
        holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        holder.durationText = (TextView) view.findViewById(R.id.pcl_duration);
        holder.notificationText = (TextView) view.findViewById(R.id.notification);
        holder.contentLayout = (LinearLayout) view.findViewById(R.id.pcl_content);
        holder.headerLayout = (LinearLayout) view.findViewById(R.id.header);
        view.setTag(holder);
        return view;
    }

    /**
     * Tells the ListView that not every item is guaranteed enabled. Per-item enabling is left to
     * the base adapter's isEnabled.
     */
    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }
}
