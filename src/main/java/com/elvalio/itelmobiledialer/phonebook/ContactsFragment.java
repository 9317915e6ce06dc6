/*
 * Shows the device contacts that have a non-empty display name and a phone number, sorted by name,
 * with a search box and a side index for jumping to a letter. Two loaders share the callbacks
 * below. Loader 0 queries the contacts provider, filtered by the current search text, and feeds
 * the cursor adapter and the side index sections. Loader 1 fills presenceMap with one PresenceInfo
 * per row. When a details fragment sits beside the list, the list uses single choice and restores
 * the checked row from saved state. The host activity must implement OnContactSelectedListener and
 * the parent fragment OnContactClickedListener.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.data.PresenceInfo;
import com.elvalio.itelmobiledialer.util.ScrollStateListener;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class ContactsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Static touch coordinates shared by every instance; scrollToSection reads touchY as the
	 * offset from the top of the side index.
	 */
	static float touchX;
	static float touchY;
	static float touchStartY;
	static float touchStartX;
	
	/**
	 * Application context, captured in onCreateView and used to build the gesture detectors; being
	 * static, the latest instance's value wins.
	 */
	static Context appContext;
	
	private View rootView = null;
	ListView contactsList = null;
	
	TextView scrollText = null;
	CustomLinearLayout sideIndex = null;
	private RelativeLayout mainWindow = null;
	private ViewTreeObserver viewTreeObserver = null;
	EditText searchBox = null;
	private ImageButton addButton = null;
	
	String searchQuery;
	Bundle savedState;
	
	OnContactSelectedListener selectedListener;
	OnContactClickedListener clickedListener;
	
	ContactsCursorAdapter adapter;
	GestureDetector gestureDetector;
	
	View emptyView = null;
	
	ScrollStateListener scrollListener;
	
	private Handler handler = null;
	private String[] projection;
	/**
	 * Raw list of Object[2] entries: [0] is the label shown in scrollText and [1] is the list
	 * position, parsed from its toString().
	 */
	private ArrayList sections = null;
	private boolean firstLoad = true;
	
	
	public static boolean dataReady = true;
	/**
	 * Maps a Long contact id to PresenceInfo; entries are only added or replaced on load and
	 * removed only by onLoaderReset.
	 */
	HashMap presenceMap = null;
	/**
	 * Static, so the shown or hidden state is shared across instances; switchList acts only when
	 * the requested state differs from it.
	 */
	private static boolean listShown = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		appContext = inflater.getContext().getApplicationContext();
		
		rootView = inflater.inflate(R.layout.phonebook_contacts, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		savedState = savedInstanceState;
		
		adapter= new ContactsCursorAdapter(this);
		// list adapter of this list fragment
		setListAdapter(adapter);
		
		dataReady = true;
		handler = new Handler();
		
		mainWindow = (RelativeLayout) rootView.findViewById(R.id.main_window);
		
		searchBox = (EditText) rootView.findViewById(R.id.searchText);
		searchBox.addTextChangedListener(new SearchTextWatcher(this));
		
		addButton = (ImageButton) rootView.findViewById(R.id.add_contact);
		addButton.requestFocus();
		addButton.setOnClickListener(new AddContactClickListener(this));
		
		scrollText = (TextView) rootView.findViewById(R.id.scroll_text);
		scrollText.setVisibility(View.INVISIBLE);
		
		// The pre-draw listener is attached to the main window's observer, so it runs before each
		// draw of that layout.
		viewTreeObserver = mainWindow.getViewTreeObserver();
		viewTreeObserver.addOnPreDrawListener(new PreDrawListener(this));
		
		contactsList = (ListView) rootView.findViewById(android.R.id.list);
		
		
		scrollListener = new ScrollStateListener(adapter);
		contactsList.setOnScrollListener(scrollListener);
		
		sideIndex = (CustomLinearLayout ) rootView.findViewById(R.id.side_index);
		// The content listener is built from this fragment, but the touch listener below is what
		// is installed on the side index.
		gestureDetector = new GestureDetector(appContext, new ContactsGestureListener(ContactsFragment.this));
		sideIndex.setOnTouchListener(new SideIndexTouchListener(ContactsFragment.this));
		
		GestureDetector gestureDetector2 = new GestureDetector(appContext, new SideIndexGestureListener(ContactsFragment.this));
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		savedState = savedInstanceState;
		
		if(savedState!=null){
			// The key "fisrtLoad" must match exactly the one written in onSaveInstanceState.
			firstLoad = savedState.getBoolean("fisrtLoad");
		}
		
		// loader 0: contacts, loader 1: presence
		getLoaderManager().initLoader(0, null, this);
		
		presenceMap = new HashMap();
		// The map is created before loader 1 is initialised because that loader's results are
		// written straight into it.
		getLoaderManager().initLoader(1, null, this);

	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		//manually set choiceMode for "Tablets".
		if(getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment)!=null){		
			contactsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		
		try{
			// Casting a null parent yields a null listener without an exception; any other parent
			// that lacks the interface fails here.
			clickedListener = (OnContactClickedListener) getParentFragment();			
		}catch(ClassCastException e){
			throw new ClassCastException(getParentFragment().toString()+" must implement OnContactClickedListener");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		dataReady = true;
		// Focus moves to the main window and the keyboard is hidden so the search box does not
		// reopen the keyboard on return.
		mainWindow.requestFocus();
		scrollText.setVisibility(View.INVISIBLE);
		
		hideKeyboard();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		scrollText.setVisibility(View.INVISIBLE);
		hideKeyboard();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putBoolean("fisrtLoad", firstLoad);
		
		if(getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment)!=null){
			// The checked row is saved only in two-pane mode; onLoadFinished reads it back under
			// the same key.
			savedInstanceState.putInt("selectedItem", contactsList.getCheckedItemPosition());	
		}
	}
	
	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		android.support.v4.content.Loader<Cursor> loader;
		
		if(id==0){
			projection= new String[] {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY, Contacts.PHOTO_ID};
			
			Uri contentUri;
			String selection;
			
			// When the loader is first created from onCreate, searchBox is still null, so
			// searchQuery keeps its previous value, which is null on a fresh instance.
			if (searchBox!=null) { 
				searchQuery = searchBox.getText().toString();
			} 
			
			if (searchQuery != null && !searchQuery.equals("")) {
				//filtering contact query if needed
				
				contentUri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI,Uri.encode(searchQuery));
			} else {
				contentUri = Contacts.CONTENT_URI;
			}
			// Keeps only contacts whose display name is non-null and non-empty and that have at
			// least one phone number.
			selection = "((" + Contacts.DISPLAY_NAME + " NOTNULL) AND (" + Contacts.HAS_PHONE_NUMBER + "=1) AND (" + Contacts.DISPLAY_NAME + " != '' ))";
			// Sorting by name in the locale's collation gives the ordered rows that buildSections
			// groups into index sections.
			loader= new android.support.v4.content.CursorLoader( getActivity(), contentUri, projection, selection, null, Contacts.DISPLAY_NAME+ " COLLATE LOCALIZED ASC");
			
		}
		else loader = new PresenceLoader(this,getActivity());
		
		return loader;
	}
	
	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
		if(loader.getId()==0){
			adapter.swapCursor(data);
			
			if(getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment)!=null){
				// A freshly delivered cursor sits before its first row; the saved check is
				// reapplied only if no row is already checked and saved state exists.
				if(data.isBeforeFirst()){
					if(firstLoad){
						firstLoad = false;
					}
					if(contactsList.getCheckedItemPosition()==ListView.INVALID_POSITION && savedState!= null) {
						contactsList.setItemChecked(savedState.getInt("selectedItem"), true);
					}
				}
			}	
		
			dataReady = true;
			if(data != null){
				// Sections are rebuilt from each new cursor, so the side index always matches the
				// rows currently shown.
				sections = CustomLinearLayout.buildSections(data, Contacts.DISPLAY_NAME);
				sideIndex.setSections(sections);
				scrollText.setVisibility(View.GONE);
			}	
		
		}else {
			if (data != null ) {
				if(data.moveToFirst()) {
					do {
						PresenceInfo presenceInfo= new PresenceInfo();
						
						Cursor c = data;
						
						presenceInfo.id= c.getInt(c.getColumnIndex("_id"));
						presenceInfo.number= c.getString(c.getColumnIndex("number"));
						presenceInfo.presenceState = c.getInt(c.getColumnIndex("presencestate"));
						presenceInfo.presenceNote = c.getString(c.getColumnIndex("presencenote"));
						
						synchronized (presenceMap) {	
							// The int id is widened to long and boxed as Long, so lookups must use
							// a Long key; an Integer with the same value would not match.
							presenceMap.put((long) presenceInfo.id, presenceInfo);
						}
					} while (data.moveToNext());
					
				}
			}
			
		}
	}
	
	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
		// Same id split as onLoadFinished: a reset releases the contacts cursor or empties the presence map.
		if(loader.getId()==0)adapter.swapCursor(null);
		else presenceMap.clear();
	}
	
	public final void scrollToSection() {
		if (sections!= null && sections.size()> 0){
			// Each section gets an equal share of the index height, e.g. 520 px over 26 sections
			// is 20 px, so touchY 130 maps to section 6; touchY 600 gives 30, clamped to 25.
			double itemHeight = (double) sideIndex.getHeight() / sections.size()  ;
			int itemPosition= (int)(  touchY / itemHeight  );
			if (itemPosition >= sections.size()) {
				itemPosition = sections.size()- 1;
				Log.d("itemPosition converted", String.valueOf(itemPosition));
			}
			if (itemPosition < 0) {
				itemPosition = 0;
				Log.d("itemPosition converted", String.valueOf(itemPosition));
			}
			Log.d("Index Item Position", String.valueOf(itemPosition));
			Object[] selectedIndex = new Object[2];
			selectedIndex= (Object[])(sections.get(itemPosition));
			final String selectedItem= (String)selectedIndex[0];
			scrollText.setVisibility(View.VISIBLE);
			// The label text is posted to the handler while the visibility change takes effect at
			// once.
			handler.post(new Runnable() {
				public void run() {
					scrollText.setText((selectedItem));
					
				}
			});	
			int positionListView; 
			// A negative stored position is clamped to 0 before the list is moved to it.
			positionListView = Integer.parseInt(selectedIndex[1].toString());
			positionListView= (positionListView >=0)? positionListView: 0;
			getListView().setSelection(positionListView);
			
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Cross-fades the empty view and the list when anim is true; the list is made INVISIBLE rather
	 * than GONE, so it keeps its layout space.
	 */
	private void switchList(boolean state, boolean anim) {
		if (listShown!= state) {
			listShown= state;
			if (state) {
				if (anim) {
					emptyView.startAnimation(
							AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out)
					);
					contactsList.startAnimation(
							AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in)
					);
				}
				emptyView.setVisibility(View.GONE);
				contactsList.setVisibility(View.VISIBLE);
			} else {
				if (anim) {
					emptyView.startAnimation(
							AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in)
					);
					contactsList.startAnimation(
							AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out)
					);
				}
				emptyView.setVisibility(View.VISIBLE);
				contactsList.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	public final void setListShown(boolean state) {
		switchList(state, true);
	}
	
	public final void showListWithoutAnimation() {
		switchList(true, false);
	}
	
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The keyboard is hidden using the search box's window token, so searchBox must already be
		// set.
		imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
	}

	@Override
	public final void onAttach(Activity activity){
		super.onAttach(activity);
		try{		
			// The host activity must implement OnContactSelectedListener, or attaching fails with
			// a ClassCastException.
			selectedListener = (OnContactSelectedListener)activity;			
		}catch(ClassCastException e){
			throw new ClassCastException(activity.toString()+" must implement OnContactSelectedListener");
		}
		
	}
	
	public final void clearSelection(){
		// Unchecks whichever row is currently checked in the list.
		contactsList.setItemChecked(contactsList.getCheckedItemPosition(), false);
	}

}
