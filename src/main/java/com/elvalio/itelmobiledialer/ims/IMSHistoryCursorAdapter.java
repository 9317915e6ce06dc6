/*
 * Binds rows of the message history cursor to list items, one per single-number conversation or
 * group. Each bind saves the list's scroll position into IMSHistoryFragment, and binding the last
 * loaded row asks the fragment for the next page; onLoadFinished later restores that scroll
 * position. A row shows a day header when its date differs from the previous row's. It also shows
 * a contact name and photo cached per number, an unread count from CallLogDatabase, and a checkbox
 * that follows the fragment's selection mode and selected group ids.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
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

final class IMSHistoryCursorAdapter extends CursorAdapter {
  /**
   * Maps a number to its contact name. Any lookup result, null or empty included, is stored and
   * reused for the adapter's lifetime, so each number is looked up only once.
   */
  private HashMap numberNameCache = new HashMap();
  /**
   * Caches contact photos per number in the same way. A null photo is cached too, and such rows
   * get the placeholder image.
   */
  private HashMap photoCache = new HashMap();
  final IMSHistoryFragment fragment;

  public IMSHistoryCursorAdapter(IMSHistoryFragment imsHistoryFragment)
  {
    // Starts with no cursor; cursors arrive through swapCursor in the fragment's loader callbacks.
    super(imsHistoryFragment.getActivity(), null, false);
    this.fragment = imsHistoryFragment;
  }

  public final void bindView(View view, Context context, Cursor cursor)
  {
    GroupHistoryViewHolder historyViewHolder = (GroupHistoryViewHolder)view.getTag();
    // Saves the first visible position and its pixel offset, so onLoadFinished can put the list
    // back in the same place after a new page replaces the cursor.
    fragment.firstVisiblePosition = fragment.historyList.getFirstVisiblePosition();
    View firstChild = fragment.historyList.getChildAt(0);
    fragment.savedTop = firstChild == null ? 0 : firstChild.getTop();

    // Outside selection mode, the check is also cleared.
    if (fragment.selectionMode)
      historyViewHolder.checkBox.setVisibility(View.VISIBLE);
    else {
    	historyViewHolder.checkBox.setVisibility(View.GONE);
    	historyViewHolder.checkBox.setChecked(false);
    }

    // Reaching the last loaded row triggers loading of the next page.
    if (cursor.getPosition() == fragment.totalCount - 1 && !fragment.endReached) {
        fragment.getLoaderManager().restartLoader(0, null, fragment);
    }

    String number = cursor.getString(cursor.getColumnIndex("number"));
    String messageContent = cursor.getString(cursor.getColumnIndex("messagecontent"));
    int messageType = cursor.getInt(cursor.getColumnIndex("messagetype"));
    long date = cursor.getLong(cursor.getColumnIndex("date"));
    long id = cursor.getLong(cursor.getColumnIndex("_id"));
    String groupId = cursor.getString(cursor.getColumnIndex("groupid"));

    String currentDate = "";
    String previousViewCurrentDate = "";
    int currentPosition = cursor.getPosition();
    SimpleDateFormat dayDate = new SimpleDateFormat("dd, MMM yyyy");

    currentDate = dayDate.format(Long.valueOf(cursor.getLong(cursor
            .getColumnIndex("date"))));

            // For the first row, moveToPosition(-1) returns false and previousViewCurrentDate
            // stays empty, so the first row always gets a header.
            if (cursor.moveToPosition(currentPosition - 1)) {
              previousViewCurrentDate = dayDate.format(Long.valueOf(cursor
                      .getLong(cursor.getColumnIndex("date"))));
            }
            // Moves the cursor back to the row this bind belongs to.
            cursor.moveToPosition(currentPosition);
            boolean show_header = false;

            // Dates are compared as day strings, so rows at 23:50 and 00:10 fall on different days
            // and the second row gets its own header.
            if (!(previousViewCurrentDate.equalsIgnoreCase(""))) {
              if (!(currentDate.equalsIgnoreCase(previousViewCurrentDate))) {
                show_header = true;
              }

            } else {
              show_header = true;
            }

            if (show_header) {
              historyViewHolder.headerLayout.setVisibility(View.VISIBLE);
              SimpleDateFormat day = new SimpleDateFormat("dd, MMM yyyy");
              String head_date = day.format(Long.valueOf(date));
              String today_date = day.format(new Date());
              if (head_date.equals(today_date)) {
                head_date = this.fragment.getString(R.string.today);
              } else {
                // Yesterday is taken as the current time minus 86,400,000 ms, formatted the same
                // way as the header date.
                Date yesterdays = new Date(System.currentTimeMillis() - 1000L*60*60*24);
                String yes_date = day.format(yesterdays);
                if (head_date.equals(yes_date)) {
                  head_date = this.fragment.getString(R.string.yesterday);
                }

              }
              historyViewHolder.header.setText(head_date);
            }
            else {
              historyViewHolder.headerLayout.setVisibility(View.GONE);
            }

      historyViewHolder.groupId = groupId;


      // The check state is set again on every bind because list item views are reused for
      // different rows. Rows are matched by group id.
      if(fragment.selectedGroupIds.contains(groupId))
      {
    	  historyViewHolder.checkBox.setChecked(true);
      }
      else
      {
    	  historyViewHolder.checkBox.setChecked(false);
      }

      DateFormat formatter = DateFormat.getTimeInstance(DateFormat.SHORT);
      String timeString = formatter.format(new Date(date));
      historyViewHolder.time.setText(timeString);
      // Types 1 and 2 both use the incoming icon and type 0 the outgoing icon; any other type
      // leaves the icon the view already had.
      if (messageType == 1)
          historyViewHolder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
      else if (messageType == 0)
          historyViewHolder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
      else if (messageType == 2) {
          historyViewHolder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
      }
      String name = "";
      if (!(this.numberNameCache.containsKey(number))) {
          name = ContactHelper.getContactName(fragment.getActivity(), number);
          this.numberNameCache.put(number, name);
      } else {
          name = (String) this.numberNameCache.get(number);
      }
      // A group row shows the group name and its member count, such as "3 Participants". Other
      // rows show the contact name and number, or the number with "unknown" when no name was
      // found.
      if(groupId != null)
      {
    	  String group_name = CallLogDatabase.getInstance(fragment.getActivity()).getGroupName(groupId);
    	  String[] member_list = CallLogDatabase.getInstance(fragment.getActivity()).getGroupMembers(groupId);
          historyViewHolder.name.setText(group_name);
          historyViewHolder.number.setText(member_list.length+" Participants");
      }
      else
      {
    	  if ((name == null) || (name.equals(""))) {
    		  historyViewHolder.name.setText(number);
    		  historyViewHolder.number.setText(this.fragment.getString(R.string.unknown));
    	  } else {
    		  historyViewHolder.name.setText(name);
    		  historyViewHolder.number.setText(number);
    	  }
      }

      Bitmap cachedPhoto = null;
      // The photo lookup also runs for group rows, although their image is always the group icon.
      if (!(this.photoCache.containsKey(number))) {
          cachedPhoto = ContactHelper.getContactPhoto(fragment.getActivity(), number);
          this.photoCache.put(number, cachedPhoto);
      } else {
          cachedPhoto = (Bitmap) this.photoCache.get(number);
      }

      if(groupId != null)
      {
          historyViewHolder.contactImage.setImageResource(R.drawable.ic_action_group);
      }
      else
      {
    	  if (cachedPhoto == null) {
    		  historyViewHolder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
    	  } else {
    		  historyViewHolder.contactImage.setImageBitmap(cachedPhoto);
    	  }
      }

      historyViewHolder.duration.setText(EmoticonSet.getEmoticonText(context, messageContent));

      // The unread count is read from the database on every bind: per number for single chats and
      // per group id for groups. A count of zero hides the badge.
      int unviewedMsgs = 0;
      if(groupId == null)
      {
    	  unviewedMsgs = CallLogDatabase.getInstance(fragment.getActivity()).getUnreadMessageCount(number);
      }
      else
      {
    	  unviewedMsgs = CallLogDatabase.getInstance(fragment.getActivity()).getUnreadGroupMessageCount(groupId);
      }

      if(unviewedMsgs > 0)
      {
          historyViewHolder.notification.setVisibility(View.VISIBLE);
          historyViewHolder.notification.setText(String.valueOf(unviewedMsgs));
      }
      else
      {
    	  historyViewHolder.notification.setVisibility(View.GONE);
      }

          // Each bind attaches new listeners that carry this row's id, group id and number,
          // because the view may have shown a different row before.
          historyViewHolder.content.setOnClickListener( new HistoryItemClickListener(this, id, groupId, number));


      historyViewHolder.checkBox.setOnCheckedChangeListener(new HistoryItemCheckListener(this));
  }

  public final boolean areAllItemsEnabled()
  {
    return false;
  }

  public final View newView(Context context, Cursor cursor, ViewGroup parent)
  {
    // The view is inflated without a parent. The holder stored as the view's tag is what bindView
    // reads back, which saves a findViewById call on each bind.
    View view = fragment.getLayoutInflater(fragment.savedState).inflate(R.layout.ims_history_items, null);
    GroupHistoryViewHolder holder = new GroupHistoryViewHolder();
    holder.header = ((TextView)view.findViewById(R.id.pcl_header));
    holder.checkBox = ((CheckBox)view.findViewById(R.id.item_select));
    holder.name = ((TextView)view.findViewById(R.id.pcl_name));
    holder.typeIcon = ((ImageView)view.findViewById(R.id.pcl_type));
    holder.number = ((TextView)view.findViewById(R.id.pcl_number));
    holder.time = ((TextView)view.findViewById(R.id.pcl_time));
    holder.contactImage = ((ImageView)view.findViewById(R.id.contact_image));
    holder.duration = ((TextView)view.findViewById(R.id.pcl_duration));
    holder.notification = ((TextView)view.findViewById(R.id.notification));
    holder.content = ((LinearLayout)view.findViewById(R.id.pcl_content));
    holder.headerLayout = ((LinearLayout)view.findViewById(R.id.header));

    view.setTag(holder);
    return view;
  }
}
