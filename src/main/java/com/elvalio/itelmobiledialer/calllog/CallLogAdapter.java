/*
 * Binds call log rows from a cursor to recycled row views. newView builds a CallLogItemHolder for
 * each row view, and bindView fills it. bindView draws a date header when a row's day differs from
 * the row above. It also records the list's scroll position in the fragment and restarts the
 * fragment's loader when the last loaded row binds. Name and photo lookups are posted as runnables
 * that fill the row later; they share this adapter's per-number caches.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.TimeUtil;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class CallLogAdapter extends android.support.v4.widget.CursorAdapter {
	/**
	 * Maps phone number to contact name for CallLogNameLoader. Null names are stored too, so a
	 * number with no contact is not looked up again.
	 */
	HashMap nameCache = new HashMap();
	/**
	 * Per-number photo cache filled and read by CallLogPhotoLoader; null bitmaps are cached like
	 * real ones.
	 */
	HashMap imageCache = new HashMap();
	final CallLogFragment fragment;
	
	public CallLogAdapter(CallLogFragment fragment) {
		// Starts with no cursor and no auto-requery; rows appear only once the fragment hands a
		// loader cursor to swapCursor.
		super(fragment.getActivity(), null, false);
		this.fragment = fragment;
	}
	
	/**
	 * Compares the current row's day with the row above at day resolution. Row 0 has no row above:
	 * moveToPosition(-1) returns false, prevDate stays empty, and a header is shown. Calls at
	 * 23:50 and at 00:10 the next day format to different labels, so the second call gets a
	 * header.
	 */
	private static boolean needsDateHeader(Cursor cursor) {
		final int current = cursor.getPosition();
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd, MMM yyyy");
		String date = dateFormatter.format(cursor.getLong(cursor.getColumnIndex("date")));
		String prevDate = "";
		
		if(cursor.moveToPosition(current - 1)) {
			prevDate = dateFormatter.format(cursor.getLong(cursor.getColumnIndex("date")));
		}
		
		// Returns to the original row, because the caller keeps reading columns from this cursor
		// afterwards.
		cursor.moveToPosition(current);
		return prevDate.equalsIgnoreCase("") || !date.equalsIgnoreCase(prevDate);
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return false;
	}
	

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		if(cursor != null) {
			CallLogItemHolder holder = (CallLogItemHolder)view.getTag();
			holder.showHeader = needsDateHeader(cursor);
			
			// Saves the first visible row and its pixel offset on each bind (top of child 0, or 0
			// when the list has no children). onLoadFinished uses them to put the list back after
			// a new cursor arrives.
			fragment.firstVisiblePosition = fragment.listView.getFirstVisiblePosition();

			View v = fragment.listView.getChildAt(0);
			fragment.scrollOffset = (v == null) ? 0 : v.getTop();
			String number;
			String duration;
			int logType;
			long date, dbId;
			
			// The checkbox shows only in edit mode; outside it the box is hidden and cleared.
			if(fragment.editMode == true) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
				holder.checkBox.setChecked(false);
			}
			
			// With pendingCount 50, binding row 49 restarts loader 0 with the fragment as
			// callbacks. atEnd, set after a load that did not change the count, stops this from
			// reloading on every bind of the last row.
			if(cursor.getPosition() == fragment.pendingCount - 1 && fragment.atEnd == false) {
				//Load more items asynchronously
				fragment.getLoaderManager().restartLoader(0, null, fragment);
			}
			
			if(holder.showHeader) {
				holder.headerLayout.setVisibility(View.VISIBLE);
				SimpleDateFormat dateFormatter = new SimpleDateFormat("dd, MMM yyyy");
				String headerLabel = dateFormatter.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
				
				// The header date is compared in the same format with now and with now minus 24
				// hours, so only an exact day match becomes "today" or "yesterday".
				if(headerLabel.equals(dateFormatter.format(new Date()))) {
					headerLabel = fragment.getString(R.string.today);
				} else if(headerLabel.equals(dateFormatter.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
					headerLabel = fragment.getString(R.string.yesterday);
				}
				
				holder.headerText.setText(headerLabel);
			} else {
				holder.headerLayout.setVisibility(View.GONE);
			}
			
			number = cursor.getString(cursor.getColumnIndex("number"));		//phoneNumber
			duration = cursor.getString(cursor.getColumnIndex("duration"));	//duration
			logType = cursor.getInt(cursor.getColumnIndex("type"));	//type
			date = cursor.getLong(cursor.getColumnIndex("date"));			//date
			dbId = cursor.getLong(cursor.getColumnIndex("_id"));
			holder.id = dbId;
			
			// dbId is boxed to a Long before contains runs, so only Long entries in the raw list
			// match this row.
			if(fragment.selectedIds.contains(dbId)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			
			holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
			
			// Type codes map to icons: 1 is incoming, 0 outgoing, 2 missed and 3 call-through. Any
			// other code leaves the icon the recycled view already had.
			if(logType == 1) {
				holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
			} else if(logType == 0) {
				holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
			} else if(logType == 2) {
				holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
			} else if(logType == 3) {
				holder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
			}
			
			// The handler was created on the main thread, so both lookups run there after this
			// bind returns. Posts run in order, so for a recycled holder the lookup from the
			// latest bind writes last.
			fragment.handler.post(new CallLogNameLoader(this, number, holder));
			fragment.handler.post(new CallLogPhotoLoader(this, number, holder));
			
			if(logType == 3) {
				// The duration column must hold decimal digits; Long.parseLong throws on null or
				// other text. Call-through rows use their own formatter.
				holder.durationText.setText(TimeUtil.formatCallThroughDuration(Long.parseLong(duration)).toString());
			} else {
				holder.durationText.setText(TimeUtil.formatDuration(Long.parseLong(duration)).toString());
			}
			
			// Listeners are replaced on every bind so they capture this row's number and holder.
			// The checkbox listener is attached after the checked state above has been set.
			holder.logItem.setOnClickListener(new CallLogItemClickListener(this, number, holder));
			holder.logItem.setOnLongClickListener(new CallLogItemLongClickListener(this));
			holder.checkBox.setOnCheckedChangeListener(new CallLogCheckedListener(this));
		}	
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		new CallLogItemHolder();
		LayoutInflater inflater = fragment.getLayoutInflater(CallLogFragment.savedArguments);
		View v = inflater.inflate(R.layout.calllog_items, null);
		
		CallLogItemHolder holder = new CallLogItemHolder();
		
		holder.checkBox = (CheckBox)v.findViewById(R.id.item_select);
		holder.logItem = (LinearLayout)v.findViewById(R.id.log_item);
		holder.showHeader = needsDateHeader(cursor);
		holder.headerText = (TextView)v.findViewById(R.id.header);
		holder.nameText = (TextView)v.findViewById(R.id.pcl_name);
		holder.typeIcon = (ImageView)v.findViewById(R.id.pcl_type);
		holder.numberText = (TextView)v.findViewById(R.id.pcl_number);
		holder.timeText = (TextView)v.findViewById(R.id.pcl_time);
		holder.contactImage = (ImageView)v.findViewById(R.id.contact_image);
		holder.headerLayout = (LinearLayout)v.findViewById(R.id.header_spec);
		holder.durationText = (TextView)v.findViewById(R.id.pcl_duration);
		
		v.setTag(holder);
		return v;
	}
}
