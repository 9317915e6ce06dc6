/*
 * Lists message history in a ListView fed by a Loader's Cursor through ImsHistoryAdapter, with a
 * search field, a create-group button and an edit mode for deleting conversations. onCreate starts
 * loader 0 and registers a local broadcast receiver, which onDestroy removes. onCreateView builds
 * the controls and the selection lists, and onActivityCreated builds the adapter, scroll listener
 * and select-all handler. Edit mode shows a select-all header. The take-action button then deletes
 * from CallLogDatabase either every message or those matching selectedNumbers and selectedNames.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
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
import java.util.HashMap;

public final class ImsHistoryFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener
{
	Cursor cursor;
	HashMap nameByNumber, photoByNumber;
	boolean editMode;
	private LinearLayout selectAllHeader;
	CheckBox selectAllCheckBox;
	private ContactImageScrollListener scrollListener;

	ListView historyList;
	android.support.v4.widget.CursorAdapter historyAdapter;
	private ViewGroup rootView = null;
	private Handler handler = null;
	Bundle savedState = null;
	/**
	 * This is the list position that onLoadFinished restores, together with savedOffset, after a
	 * load that changed the count.
	 */
	int savedPosition = 0;
	private int loadCount = 1;
	private final int pageSize = 50;
	int latestCount = 0;
	private int loadedCount = 0;
	int savedOffset = 0;
	boolean upToDate = false;

	EditText searchText;
	String query;

	ArrayList selectedNumbers = null;
	ArrayList selectedNames = null;
	private boolean loaderStarted = false;

	/**
	 * Created with the fragment and registered with the local broadcast manager from onCreate
	 * until onDestroy.
	 */
	private BroadcastReceiver messageReceiver = new MessageReceiver(this);

	public ImsHistoryFragment()
	{
		super();
	}

	/**
	 * Static so listener classes can start the selection. Launching through the fragment with code
	 * 1001 delivers the result to this fragment's onActivityResult.
	 */
	static void openPeopleSelection(ImsHistoryFragment fragment)
	{
		Intent intent = new Intent(fragment.getActivity(), IMSPeopleSelectionActivity.class);
		intent.putExtra("showgroupname", true);
		fragment.startActivityForResult(intent, 1001);
	}

	@Override
	public final void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data)
	{
		historyAdapter.swapCursor(data);

		// A count different from the last load means the data changed. The list is put back at the
		// saved position and offset, the count is recorded and loadCount is increased. An
		// unchanged count only marks the history upToDate.
		if (latestCount != loadedCount)
		{
			historyList.setSelectionFromTop(savedPosition, savedOffset);
			loadedCount = latestCount;
			loadCount += 1;
			upToDate = false;
		}
		else
		{
			upToDate = true;
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent; rootView is kept so that onActivityCreated can find the list
		// inside it.
		rootView = (ViewGroup) inflater.inflate(R.layout.ims_history_layout, null);

		searchText = (EditText) rootView.findViewById(R.id.searchText);
		searchText.addTextChangedListener(new SearchTextWatcher(this));

		ImageButton b = (ImageButton) rootView.findViewById(R.id.create_group_button);
		b.setOnClickListener(new CreateGroupClickListener(this));
		
		Button takeActionButton = (Button) rootView.findViewById(R.id.take_action);
		takeActionButton.setOnClickListener(this);

		selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
		selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);

		// Selections start empty each time the view is rebuilt.
		selectedNumbers = new ArrayList();
		selectedNames = new ArrayList();

		return rootView;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		// Starting the history loader
		getLoaderManager().initLoader(0, null, this);

		// Registering the message receiver
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageReceiver, new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
	}

	@Override
	public final void onDestroy()
	{

		// Unregistering the message receiver
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, so broadcasts stop reaching this
		// fragment.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		handler = new Handler();
		historyList = (ListView) rootView.findViewById(R.id.ims_history);

		// The adapter is built here, after rootView exists, and is given to the scroll listener
		// before the list receives it.
		historyAdapter = new ImsHistoryAdapter(this);

		// Setting the listeners
		scrollListener = new ContactImageScrollListener(historyAdapter);
		historyList.setOnScrollListener(scrollListener);

		// Setting the adapter to the ListView
		historyList.setAdapter(historyAdapter);

		selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));

	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// Returning to the screen always leaves edit mode and hides the keyboard.
		exitEditMode();
		hideKeyboard();
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		hideKeyboard();
	}

	@Override
	public final android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		return new HistoryLoader(this, getActivity());
	}

	@Override
	public final void onLoaderReset(android.support.v4.content.Loader<Cursor> loader)
	{
		historyAdapter.swapCursor(null);
	}

	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the search field's window token, so it needs the view built by onCreateView.
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == 1001)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// Unlike the host activity, this path always creates a group, even when only one
				// number was selected.
				ArrayList selectedNumbers = data.getStringArrayListExtra("selectednumbers");
				String groupName = data.getStringExtra("groupname");
				Log.d("MobileDialer", "Selected numbers "+selectedNumbers);
				Intent i = new Intent(getActivity(), SendMessageActivity.class);
				i.putExtra("selectednumbers", (String[]) selectedNumbers.toArray(new String[selectedNumbers.size()]));
				i.putExtra("groupname", groupName);
				i.putExtra("create_group", true);
				startActivity(i);
			}
			else
				if (resultCode == Activity.RESULT_CANCELED)
				{
					Toast.makeText(getActivity(), R.string.selection_cancelled, Toast.LENGTH_SHORT).show();
				}
		}
	}

	@Override
	public final void onClick(View v)
	{

		switch (v.getId())
		{
			case R.id.take_action:

				// Joins the selections with commas and no spaces, so ["12", "34"] becomes "12,34"
				// and an empty list gives "".
				String numbersAsCSV = "";
				for (int i = 0; i < selectedNumbers.size(); i++)
				{
					if (numbersAsCSV.length() == 0)
					{
						numbersAsCSV += (String) selectedNumbers.get(i);
					}
					else
					{
						numbersAsCSV += ("," + (String) selectedNumbers.get(i));
					}
				}

				String namesAsCSV = "";
				for (int i = 0; i < selectedNames.size(); i++)
				{
					if (namesAsCSV.length() == 0)
					{
						namesAsCSV += (String) selectedNames.get(i);
					}
					else
					{
						namesAsCSV += ("," + (String) selectedNames.get(i));
					}
				}

				// Select-all clears both direct and group messages, whatever the individual
				// selections are.
				if (selectAllCheckBox.isChecked())
				{
					CallLogDatabase.getInstance(getActivity()).deleteAllMessages();
	                CallLogDatabase.getInstance(getActivity()).deleteAllGroupMessages();
				}
				else
				{
					CallLogDatabase.getInstance(getActivity()).deleteMessagesByNumbers(numbersAsCSV);
					CallLogDatabase.getInstance(getActivity()).deleteMessagesByNames(namesAsCSV);
				}
				((IMSFragmentActivity) getActivity()).refreshRootActivity();

				// After the host has been told to refresh, leaving edit mode hides the header and
				// restores the delete icon.
				exitEditMode();
				break;
		}
	}

	public final void toggleEditMode()
	{
		if (!editMode)
		{
			// Edit mode is entered only when the loaded cursor has rows, which requires cursor to
			// have been assigned first.
			if (cursor.getCount() != 0)
			{
				editMode = true;
				selectAllHeader.setVisibility(View.VISIBLE);
				// Select-all starts unchecked, so an earlier choice cannot carry over into the
				// next delete.
				selectAllCheckBox.setChecked(false);
				// The delete button belongs to the host activity's layout, so it is looked up
				// through getActivity and switched to ic_delete while editing.
				View b = getActivity().findViewById(R.id.delete_ims_log);
				b.setBackgroundResource(android.R.drawable.ic_delete);
				// Makes the adapter rebind every visible row so it reflects the new mode.
				historyAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			exitEditMode();
		}
	}

	public final void exitEditMode()
	{
		// Does nothing outside edit mode, so onResume and the delete action can call it
		// unconditionally.
		if (editMode)
		{
			editMode = false;
			selectAllHeader.setVisibility(View.GONE);
			View b = getActivity().findViewById(R.id.delete_ims_log);
			b.setBackgroundResource(android.R.drawable.ic_menu_delete);
			historyAdapter.notifyDataSetChanged();
		}

	}

}
