/*
 * Shows the message history list and lets the user search it, start a new group, and select
 * conversations for deletion. A loader supplies cursors to IMSHistoryCursorAdapter. The adapter
 * writes back the scroll position and triggers the next page. onLoadFinished swaps in the new
 * cursor, restores that position and notices when a load added nothing. Selection mode shows the
 * select-all header and the row checkboxes, and take_action deletes the chosen entries before
 * leaving that mode.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.util.ContactImageScrollListener;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;

public final class IMSHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	private ViewGroup rootView = null;
	EditText searchText;
	String query;
	private LinearLayout selectAllHeader;
	ListView historyList;
	android.support.v4.widget.CursorAdapter adapter;
	private ContactImageScrollListener scrollListener;
	private Handler handler = null;
	/**
	 * The savedInstanceState from onCreate, which the adapter passes to getLayoutInflater.
	 */
	Bundle savedState = null;
	CheckBox selectAllCheckBox;
	/**
	 * Written by the adapter on every bind and read back in onLoadFinished.
	 */
	int firstVisiblePosition = 0;
	private int loadCount = 1;
	private final int pageSize = 50;
	/**
	 * Compared with previousCount in onLoadFinished and with the bound row's position in the
	 * adapter, where totalCount - 1 is the last loaded row.
	 */
	int totalCount = 0;
	private int previousCount = 0;
	int savedTop = 0;
	/**
	 * Set when a load returns the same row count as the previous one; it stops the adapter from
	 * requesting more pages.
	 */
	boolean endReached = false;
	/**
	 * Group ids of the checked rows, created in onCreateView. The adapter checks rows by
	 * membership in this list, and take_action joins the ids.
	 */
	ArrayList selectedGroupIds = null;
	private boolean pendingLoad = false;
	Cursor cursor = null;
	boolean selectionMode = false;

	@Override
	public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Suppose previousCount is 50 and totalCount is 100: new rows arrived, so the list returns
		// to the saved position and loadCount goes from 2 to 3. A later load that leaves
		// totalCount at 100 sets endReached.
		this.adapter.swapCursor(data);
		if (this.totalCount != this.previousCount) {
			this.historyList.setSelectionFromTop(this.firstVisiblePosition,
					this.savedTop);
			this.previousCount = this.totalCount;
			this.loadCount = (1 + this.loadCount);
			this.endReached = false;
		} else {
			this.endReached = true;
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.rootView = ((ViewGroup) inflater.inflate(R.layout.ims_history_layout, null));
		this.searchText = ((EditText) this.rootView.findViewById(R.id.searchText));

		this.searchText.addTextChangedListener(new SearchTextWatcher(this));

		ImageButton createGroupButton = (ImageButton) this.rootView
				.findViewById(R.id.create_group_button);
		createGroupButton.setOnClickListener(new CreateGroupClickListener(this));
		Button takeActionButton = (Button) rootView.findViewById(R.id.take_action);
		takeActionButton.setOnClickListener(this);
		selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
		selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);

		selectedGroupIds = new ArrayList();
		return this.rootView;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedState = savedInstanceState;
		// Loader 0 is the one the adapter restarts for paging; onCreateLoader builds an
		// IMSHistoryLoader for it.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.handler = new Handler();
		// rootView is set in onCreateView, which runs before this callback.
		this.historyList = ((ListView) this.rootView.findViewById(R.id.ims_history));

		this.adapter = new IMSHistoryCursorAdapter(this);
		this.scrollListener = new ContactImageScrollListener(this.adapter);
		this.historyList.setOnScrollListener(this.scrollListener);
		this.historyList.setAdapter(this.adapter);
		
		selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Every return to the fragment leaves selection mode and hides the keyboard.
		exitSelectionMode();
		hideKeyboard();
	}

	@Override
	public final void onPause() {
		super.onPause();
		hideKeyboard();
	}

	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new IMSHistoryLoader(this, getActivity());
	}

	@Override
	public final void onLoaderReset(Loader<Cursor> loader) {
		this.adapter.swapCursor(null);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden through the search field's window token, so this depends on
		// onCreateView having run.
		imm.hideSoftInputFromWindow(this.searchText.getWindowToken(), 0);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1001 with RESULT_OK brings back the chosen numbers and a group name. These go to
		// SendMessageActivity as a String array, with create_group set to true.
		if (requestCode == 1001) {
			if (resultCode == Activity.RESULT_OK) {
				ArrayList selectedNumbers = data.getStringArrayListExtra("selectednumbers");
				String groupName = data.getStringExtra("groupname");
				Log.d("MobileDialer", "Selected numbers " + selectedNumbers);

				Intent intent = new Intent(getActivity(), SendMessageActivity.class);
				intent.putExtra("selectednumbers",
						(String[]) selectedNumbers.toArray(new String[selectedNumbers
								.size()]));
				intent.putExtra("groupname", groupName);
				intent.putExtra("create_group", true);
				startActivity(intent);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getActivity(), R.string.selection_cancelled, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_action:
			String groupIds = "";
			// Joins the selected ids with commas, so ids a, b and c give "a,b,c"; with no
			// selection the string stays empty.
			for (int i = 0; i < this.selectedGroupIds.size(); i++) {
				if (groupIds.length() == 0) {
					groupIds += (String) this.selectedGroupIds.get(i);
				} else {
					groupIds += "," + (String) this.selectedGroupIds.get(i);
				}
			}

			// When select-all is checked, every history entry is deleted and the joined ids are
			// ignored.
			if (selectAllCheckBox.isChecked()) {
				CallLogDatabase.getInstance(getActivity()).deleteAllHistory();
			} else {
				CallLogDatabase.getInstance(getActivity()).deleteHistory(groupIds);
			}
			((IMSFragmentActivity) getActivity()).refreshRootActivity();

			exitSelectionMode();

			break;

		default:
			break;
		}

	}

	public final void enterSelectionMode() {
		// Calling this while already selecting switches selection mode off again. An empty cursor
		// keeps selection mode off.
		if (!this.selectionMode) {
			if (cursor.getCount() != 0) {
				this.selectionMode = true;
				selectAllHeader.setVisibility(View.VISIBLE);
				selectAllCheckBox.setChecked(false);
				View deleteButton = this.getActivity().findViewById(R.id.delete_ims_log);
				deleteButton.setBackgroundResource(android.R.drawable.ic_delete);

				// Rebinding every row makes the adapter show the checkboxes.
				adapter.notifyDataSetChanged();
			}
		} else {
			this.exitSelectionMode();
		}
	}

	public final void exitSelectionMode() {
		// Does nothing outside selection mode. Otherwise it hides the header, restores the delete
		// icon and rebinds the rows so their checkboxes are hidden and cleared.
		if (this.selectionMode) {
			this.selectionMode = false;
			selectAllHeader.setVisibility(View.GONE);
			View deleteButton = this.getActivity().findViewById(R.id.delete_ims_log);
			deleteButton.setBackgroundResource(android.R.drawable.ic_menu_delete);
			adapter.notifyDataSetChanged();
		}
	}
}
