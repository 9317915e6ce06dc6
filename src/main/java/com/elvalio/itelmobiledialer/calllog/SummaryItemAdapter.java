/*
 * Binds summary rows from the fragment's cursor. newView builds each row once, with its holder and
 * listeners. bindView refills the holder for the row's current cursor position. Each bind also
 * saves the list's scroll position on the fragment, asks for the next page at the last loaded row,
 * and posts the name and photo lookups through the fragment's handler.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.TimeUtil;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Cursor adapter for summary rows: a number with the date, time and type of its last call, its
 * number of calls and their total duration. Paging, scroll capture, names and photos work as in
 * CallLogAdapter.
 */
final class SummaryItemAdapter extends android.support.v4.widget.CursorAdapter {
	HashMap nameCache = new HashMap();
	HashMap imageCache = new HashMap();
	final SummaryFragment fragment;

	SummaryItemAdapter(SummaryFragment fragment) {
		// Starts with no cursor and no automatic requery; loads arrive through the loaders.
		super(fragment.getActivity(), null, false);
		this.fragment = fragment;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		SummaryItemHolder holder = (SummaryItemHolder) view.getTag();
		// Saved on every bind: the first visible position and the top of the first child, or 0
		// with no children.
		fragment.firstVisiblePosition = fragment.listView.getFirstVisiblePosition();
		View first = fragment.listView.getChildAt(0);
		fragment.scrollOffset = (first == null) ? 0 : first.getTop();

		// The last row of the page asks for the next page, unless the last load added no rows.
		if(cursor.getPosition() == fragment.pendingCount - 1 && fragment.atEnd == false) {
			fragment.getLoaderManager().restartLoader(0, null, fragment);
		}

		holder.number = cursor.getString(cursor.getColumnIndex("number"));
		// The id is set before setChecked below. The checked listener then adds or removes this
		// row's id, not the id of the row the view showed before.
		holder.id = cursor.getLong(cursor.getColumnIndex("_id"));
		int logType = cursor.getInt(cursor.getColumnIndex("type"));
		holder.checkBox.setVisibility(fragment.editMode ? View.VISIBLE : View.GONE);
		// Outside edit mode the box is set unchecked, whatever the selection holds.
		holder.checkBox.setChecked(fragment.editMode && fragment.selectedIds.contains(Long.valueOf(holder.id)));
		holder.timeText.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
				.format(new Date(cursor.getLong(cursor.getColumnIndex("date")))));

		// 0 outgoing, 1 incoming, 2 missed, 3 callthrough. Any other type leaves the icon a reused
		// row had.
		if(logType == 1) {
			holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
		} else if(logType == 0) {
			holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
		} else if(logType == 2) {
			holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
		} else if(logType == 3) {
			holder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
		}
		// The calls count and total duration fill the summary_calls string.
		holder.durationText.setText(fragment.getString(R.string.summary_calls, cursor.getInt(cursor.getColumnIndex("calls")),
				TimeUtil.formatDuration(cursor.getLong(cursor.getColumnIndex("duration")))));

		// Posted, so the name and photo lookups run after this bind returns.
		fragment.handler.post(new SummaryNameLoader(this, holder.number, holder));
		fragment.handler.post(new SummaryPhotoLoader(this, holder.number, holder));
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		// Inflated with no parent; the list adds the view itself.
		View v = fragment.getLayoutInflater(SummaryFragment.savedArguments).inflate(R.layout.calllog_items, null);
		SummaryItemHolder holder = new SummaryItemHolder();
		holder.checkBox = (CheckBox) v.findViewById(R.id.item_select);
		holder.logItem = (LinearLayout) v.findViewById(R.id.log_item);
		holder.nameText = (TextView) v.findViewById(R.id.pcl_name);
		holder.numberText = (TextView) v.findViewById(R.id.pcl_number);
		holder.timeText = (TextView) v.findViewById(R.id.pcl_time);
		holder.durationText = (TextView) v.findViewById(R.id.pcl_duration);
		holder.typeIcon = (ImageView) v.findViewById(R.id.pcl_type);
		holder.contactImage = (ImageView) v.findViewById(R.id.contact_image);
		// Listeners are made once per view. They read the holder at event time, so they follow
		// rebinds.
		holder.logItem.setOnClickListener(new SummaryItemClickListener(this, holder));
		holder.logItem.setOnLongClickListener(new CallLogItemLongClickListener(this));
		holder.checkBox.setOnCheckedChangeListener(new SummaryCheckedListener(this, holder));
		v.setTag(holder);
		return v;
	}
}
