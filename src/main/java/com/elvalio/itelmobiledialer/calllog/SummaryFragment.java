/*
 * Runs the summary page with the same layout, paging fields, edit mode and bulk delete as the call
 * log page. It uses SummaryItemAdapter, SummaryCursorLoader and the summary delete calls on
 * DatabaseHelper. onLoadFinished restores the saved scroll position when pendingCount has changed
 * since the previous load; otherwise it sets atEnd. Edit mode toggles the select-all header and
 * the activity's delete button icon. The action button deletes either the checked ids or all
 * summaries.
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

public final class SummaryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	/**
	 * Static and shared across instances; set on each view creation and activity creation.
	 */
	static Bundle savedArguments = null;
	
	SummaryItemAdapter adapter;
	ListView listView = null;
	Handler handler = null;
	int firstVisiblePosition = 0;
	int loaderPass = 1;
	private final int pageSize = 50;
	/**
	 * Row count compared with lastCount after each load to tell whether the load added rows.
	 */
	int pendingCount = 0;
	private int lastCount = 0;
	int scrollOffset = 0;
	/**
	 * Set when a load leaves pendingCount equal to lastCount.
	 */
	boolean atEnd = false;
	/**
	 * Raw list of checked row ids, joined with commas by onClick.
	 */
	ArrayList selectedIds = null;
	private boolean pendingRefresh = false;
	/**
	 * Must be non-null before toggleEditMode is called, since its row count is read there.
	 */
	Cursor cursor = null;
	CheckBox selectAllBox;
	private LinearLayout selectAllHeader;
	boolean editMode = false;
	private ViewGroup rootView = null;

	/**
	 * Requires the host activity's parent to be a RootActivity; dialing is delegated to it.
	 */
	static void dialNumber(SummaryFragment fragment, String number) {
		((RootActivity) fragment.getActivity().getParent()).dialNumber(number);
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		savedArguments = savedInstanceState;
		handler = new Handler();
		listView = (ListView) rootView.findViewById(R.id.list_call_logs);
		adapter = new SummaryItemAdapter(this);
		listView.setAdapter(adapter);
		registerForContextMenu(listView);
		
		// The initial load runs from the handler queue after this lifecycle callback returns.
		handler.post(new SummaryInitialLoad(this));
	}
	
	
	@Override
	public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
		
		if(pendingCount != lastCount) {
			// The list is put back at the saved row and pixel offset after the new cursor is
			// swapped in, so paging does not jump to the top.
			listView.setSelectionFromTop(firstVisiblePosition, scrollOffset);
			lastCount = pendingCount;
			// loaderPass advances only on loads that changed the count.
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
		selectAllBox.setOnClickListener(new SummarySelectAllListener(this));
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
		// Every page's fragment is offered the context menu; it is this one's when its page shows.
		if(!getUserVisibleHint()) {
			return false;
		}
		boolean response = true;
		
		switch(menuItem.getItemId()) {
			case R.id.delete_item: {
				AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
				if(menuInfo != null) {
					// The row id from the context menu is passed as a one-element id list to
					// deleteSummaries.
					DatabaseHelper.getInstance(getActivity()).deleteSummaries("" + menuInfo.id);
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
		// Every loader id produces a new SummaryCursorLoader for this fragment.
		return new SummaryCursorLoader(this, getActivity());
	}

	@Override
	public final void onLoaderReset(Loader<Cursor> loader) {
		// The adapter lets go of its cursor when the loader is reset.
		adapter.swapCursor(null);	
	}
	
	@Override
	public final void onClick(View v) {
		switch(v.getId()) {
			case R.id.take_action: {
				String ids = "";
				// Joined with commas, [3, 8] gives "3,8"; with no selection the string stays
				// empty.
				for(int i = 0; i < selectedIds.size(); i++) {
					if(ids.length() == 0) {
						ids = selectedIds.get(i) + "";
					} else {
						ids += "," + selectedIds.get(i);
					}
				}
				
				// Select-all calls deleteAllSummaries; otherwise only the listed ids go to
				// deleteSummaries.
				if(selectAllBox.isChecked()) {
					DatabaseHelper.getInstance(getActivity()).deleteAllSummaries();
				} else {
					DatabaseHelper.getInstance(getActivity()).deleteSummaries(ids);
				}
				// Clears the select-all state so the next edit session starts unchecked.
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
			// An empty cursor keeps the fragment out of edit mode.
			if(cursor.getCount() != 0) {
				editMode = true;
				selectAllHeader.setVisibility(View.VISIBLE);
				selectAllBox.setChecked(false);
				// Shows the ic_delete icon on the activity's delete button while editing;
				// exitEditMode restores ic_menu_delete.
				getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);				
				adapter.notifyDataSetChanged();
			}
		} else {
			exitEditMode();
		}
	}
	
	public final void exitEditMode() {
		// A no-op outside edit mode, so it may be called repeatedly, as the pager listener does.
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
		// Resuming always leaves edit mode.
		exitEditMode();
	}
}
