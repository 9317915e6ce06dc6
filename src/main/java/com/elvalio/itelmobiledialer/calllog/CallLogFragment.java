/*
 * Hosts the paged call log list and an edit mode in which rows can be checked and deleted in bulk.
 * Once the activity exists, it creates the handler and adapter, and it hands loader cursors to the
 * adapter. Paging runs through fields shared with the adapter. bindView stores the scroll position
 * and restarts loader 0 at the last row. onLoadFinished restores that position, or sets atEnd when
 * a load leaves pendingCount unchanged. Deletions go through the DatabaseHelper singleton: the
 * context menu removes one row, and the action button removes the checked rows or all of them.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;

public final class CallLogFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	/**
	 * Static, so it is shared by every instance. It is set in onCreateView and onActivityCreated
	 * and read by the adapter when inflating rows.
	 */
	static Bundle savedArguments = null;
	
	CallLogAdapter adapter;
	ListView listView = null;
	Handler handler = null;
	int firstVisiblePosition = 0;
	int loaderPass = 1;
	private final int pageSize = 50;
	/**
	 * Row count the adapter treats as the end of the loaded page; onLoadFinished compares it with
	 * lastCount.
	 */
	int pendingCount = 0;
	private int lastCount = 0;
	int scrollOffset = 0;
	/**
	 * True after a load left pendingCount unchanged; while set, the adapter does not restart the
	 * loader.
	 */
	boolean atEnd = false;
	/**
	 * Ids of checked rows; onClick joins them into a comma-separated list.
	 */
	ArrayList selectedIds = null;
	private boolean pendingRefresh = false;
	/**
	 * Read by toggleEditMode to test for rows, so it must be non-null before edit mode is toggled.
	 */
	Cursor cursor = null;
	CheckBox selectAllBox;
	private LinearLayout selectAllHeader;
	boolean editMode = false;
	private ViewGroup rootView = null;

	/**
	 * Dialing goes through the host activity's parent, which must be a RootActivity or the cast
	 * throws.
	 */
	static void dialNumber(CallLogFragment fragment, String number) {
		((RootActivity) fragment.getActivity().getParent()).dialNumber(number);
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		savedArguments = savedInstanceState;
		handler = new Handler();
		// rootView comes from onCreateView, which the fragment lifecycle runs before this
		// callback.
		listView = (ListView) rootView.findViewById(R.id.list_call_logs);
		adapter = new CallLogAdapter(this);
		listView.setAdapter(adapter);
		registerForContextMenu(listView);
		
		// Posting defers CallLogInitialLoad until this callback has returned.
		handler.post(new CallLogInitialLoad(this));
	}
	
	
	@Override
	public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
		
		// With lastCount 50 and pendingCount 100, the scroll is restored and lastCount becomes
		// 100. If the next load still reports 100, atEnd becomes true.
		if(pendingCount != lastCount) {
			listView.setSelectionFromTop(firstVisiblePosition, scrollOffset);
			lastCount = pendingCount;
			loaderPass++;
			atEnd = false;
		} else {
			atEnd = true;
		}
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		savedArguments = savedInstanceState;
		rootView = (ViewGroup) inflater.inflate(R.layout.calllog_main, null);
		Button take_action = (Button) rootView.findViewById(R.id.take_action);
		take_action.setOnClickListener(this);
		selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
		selectAllBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
		selectAllBox.setOnClickListener(new CallLogSelectAllListener(this));
		selectedIds = new ArrayList();
		return rootView;
	}
	
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.context_menu_edit_options, menu);
	}
	
	@Override
	public final boolean onContextItemSelected(MenuItem menuItem) {
		boolean response = true;
		
		switch(menuItem.getItemId()) {
			case R.id.delete_item: {
				AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
				if(menuInfo != null) {
					// For a CursorAdapter list, the menu's id is the row's _id, sent as a
					// one-element id string. The list is not refreshed here.
					DatabaseHelper.getInstance(getActivity()).deleteCallLogs("" + menuInfo.id);
				}
				break;
			}
			
			default: {
				response = super.onContextItemSelected(menuItem);
				break;
			}
		}
		
		return response;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Every loader id gets a new CallLogCursorLoader bound to this fragment.
		return new CallLogCursorLoader(this, getActivity());
	}

	@Override
	public final void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor when the loader's data goes away.
		adapter.swapCursor(null);	
	}
	
	@Override
	public final void onClick(View v) {
		switch(v.getId()) {
			case R.id.take_action: {
				String ids = "";
				// Joins ids with commas: [4, 9, 12] gives "4,9,12". With nothing selected, ids
				// stays empty.
				for(int i = 0; i < selectedIds.size(); i++) {
					if(ids.length() == 0) {
						ids = selectedIds.get(i) + "";
					} else {
						ids += "," + selectedIds.get(i);
					}
				}
				
				// Select-all deletes every call log of the page and ignores the individual selection.
				if(selectAllBox.isChecked()) {
					// Passes the "type" argument, or -1 when the fragment has no arguments. getInt
					// gives 0 when arguments exist without that key.
					DatabaseHelper.getInstance(getActivity()).deleteAllCallLogs(getArguments() == null ? -1 : getArguments().getInt("type"));
				} else {
					DatabaseHelper.getInstance(getActivity()).deleteCallLogs(ids);
				}
				// The header is hidden and the select-all box cleared before edit mode ends, so
				// the next edit session starts unchecked.
				selectAllHeader.setVisibility(View.GONE);
				selectAllBox.setChecked(false);
				adapter.notifyDataSetChanged();
				exitEditMode();
				break;
			}
			
			default: {
				break;
			}
		}
	}
	
	public final void toggleEditMode() {
		if(editMode == false) {
			// Edit mode starts only when the cursor has rows; on an empty list the call changes
			// nothing.
			if(cursor.getCount() != 0) {
				editMode = true;
				selectAllHeader.setVisibility(View.VISIBLE);
				selectAllBox.setChecked(false);
				// Switches the activity's delete button to the ic_delete icon while editing;
				// exitEditMode switches it back.
				getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);				
				adapter.notifyDataSetChanged();
			}
		} else {
			exitEditMode();
		}
	}
	
	public final void exitEditMode() {
		// Does nothing when not in edit mode, so onResume and the pager listener may call it at
		// any time.
		if(editMode == true) {
			editMode = false;
			selectAllHeader.setVisibility(View.GONE);
			getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		// Coming back to the fragment always drops edit mode.
		exitEditMode();
	}
}
