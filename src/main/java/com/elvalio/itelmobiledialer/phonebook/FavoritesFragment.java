/*
 * Shows the favorite contacts produced by FavoritesLoader in a list backed by FavoritesAdapter.
 * The loader is initialised in onCreate, and its results go through onLoadFinished into the
 * adapter that onCreateView builds. When a details fragment sits beside the list, the list uses
 * single choice, and the checked row is saved and reapplied to the next cursor. The host activity
 * must implement OnContactSelectedListener and the parent fragment OnContactClickedListener.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.util.ScrollStateListener;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

public final class FavoritesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

	private ViewGroup rootView=null;
		
	/**
	 * Static application context, set in onCreateView and read by FavoritesAdapter when it queries
	 * ContactStore.
	 */
	static Context appContext=null;
	OnContactSelectedListener selectedListener;
	OnContactClickedListener clickedListener;
	ScrollStateListener scrollListener;
	
	/**
	 * Kept from onCreate; it supplies the saved checked row and is passed to getLayoutInflater by
	 * the adapter.
	 */
	Bundle savedState=null;
	private FavoritesAdapter adapter=null;
	
	ListView favoritesList=null;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The checked row is saved only in the two-pane layout, where the list is in single-choice
		// mode.
		if(getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment)!=null){
			outState.putInt("selectedItem", favoritesList.getCheckedItemPosition());	
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		appContext = inflater.getContext().getApplicationContext();
		rootView=(ViewGroup) inflater.inflate(R.layout.phonebook_show_favorite, container, false);
		favoritesList=(ListView) rootView.findViewById(R.id.favorite);
		
		adapter= new FavoritesAdapter (FavoritesFragment.this);
		// FavoritesAdapter reads this listener in bindView, so it must be set before any row is
		// bound.
		scrollListener = new ScrollStateListener(adapter);
		favoritesList.setOnScrollListener(scrollListener);
		favoritesList.setAdapter(adapter);
 
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedState= savedInstanceState;
		Log.d("ShowFavoriteFragment", "In method onCreate");
		// This fragment uses a single loader, and onCreateLoader ignores the id it is given.
		getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onStart() {
		super.onStart();
		//manually set choiceMode for "Tablets".
		if(getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment)!=null){
			favoritesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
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
		Log.d("ShowFavoriteFragment", "In method onResume");
	}
	@Override
	public void onPause() {
		super.onPause();
		Log.d("ShowFavoriteFragment", "In method onPause");
	}

	
	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new FavoritesLoader(FavoritesFragment.this,getActivity());
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
		if(getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment)!=null){
			// The saved check is reapplied only to a freshly delivered cursor, when nothing is
			// checked yet and saved state exists.
			if(data.isBeforeFirst()){
				if(favoritesList.getCheckedItemPosition()==ListView.INVALID_POSITION && savedState!= null) {
					favoritesList.setItemChecked(savedState.getInt("selectedItem"), true);
				}
				Log.d("Jdoe", "Favourite fragment " + favoritesList.getCheckedItemPosition());
			}
		}	
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
@Override
public void onAttach(Activity activity){
	super.onAttach(activity);
	try{		
		selectedListener = (OnContactSelectedListener)activity;			
	}catch(ClassCastException e){
		throw new ClassCastException(activity.toString()+" must implement OnContactSelectedListener");
	}
	
}

public final void clearSelection(){
	// Unchecks whichever favorites row is currently checked.
	favoritesList.setItemChecked(favoritesList.getCheckedItemPosition(), false);
}
	
}
