package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.av;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.util.ScrollStateListener;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/**
 * Shows favourite contacts from a FavoritesLoader. Restoring the checked row follows the same
 * rules as ContactsFragment.
 */
public final class FavoritesFragment extends Fragment implements av{

	private ViewGroup rootView=null;
		
	static Context appContext=null;
	OnContactSelectedListener selectedListener;
	OnContactClickedListener clickedListener;
	ScrollStateListener scrollListener;
	
	Bundle savedState=null;
	private FavoritesAdapter adapter=null;
	
	ListView favoritesList=null;
	
	/**
	 * The checked row is saved only when the layout has a details pane. It is read back on the
	 * first cursor delivery.
	 */
	@Override
	public void d(Bundle outState) {
		super.d(outState);
		if(i().a().a(R.id.showdetails_fragment)!=null){
			outState.putInt("selectedItem", favoritesList.getCheckedItemPosition());	
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application context is stored statically because FavoritesAdapter uses it for
		// ContactStore.
		appContext = inflater.getContext().getApplicationContext();
		rootView=(ViewGroup) inflater.inflate(R.layout.phonebook_show_favorite, container, false);
		favoritesList=(ListView) rootView.findViewById(R.id.favorite);
		
		adapter= new FavoritesAdapter (FavoritesFragment.this);
		// The adapter reads this listener's scroll state while binding photos, so the listener
		// must exist before the list gets rows.
		scrollListener = new ScrollStateListener(adapter);
		favoritesList.setOnScrollListener(scrollListener);
		favoritesList.setAdapter(adapter);
 
		return rootView;
	}
	
	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		savedState= savedInstanceState;
		Log.d("ShowFavoriteFragment", "In method onCreate");
		s().a(0, this);
	}
	
	@Override
	public void c(Bundle savedInstanceState) {
		
		
		super.c(savedInstanceState);
		
	}

	@Override
	public void e() {
		super.e();
		//manually set choiceMode for "Tablets".
		if(i().a().a(R.id.showdetails_fragment)!=null){
			favoritesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		
		try{
			clickedListener = (OnContactClickedListener) m();			
		}catch(ClassCastException e){
			throw new ClassCastException(m().toString()+" must implement OnContactClickedListener");
		}
	}

	@Override
	public void w() {
		super.w();
		Log.d("ShowFavoriteFragment", "In method onResume");
	}
	@Override
	public void x() {
		super.x();
		Log.d("ShowFavoriteFragment", "In method onPause");
	}

	
	@Override
	public android.support.v4.content.j a_(int arg0) {
		// Every id gets a FavoritesLoader, but this class only ever starts id 0.
		return (android.support.v4.content.j) new FavoritesLoader(FavoritesFragment.this,i());
	}

	@Override
	public void a(android.support.v4.content.j arg0, Object arg1) {
		Cursor data=(Cursor) arg1;
		adapter.b((Cursor) arg1);
		if(i().a().a(R.id.showdetails_fragment)!=null){
			// The saved row is restored only on a fresh cursor and only if nothing is checked.
			// getInt falls back to row 0.
			if(data.isBeforeFirst()){
				if(favoritesList.getCheckedItemPosition()==-1 && savedState!= null) {
					favoritesList.setItemChecked(savedState.getInt("selectedItem"), true);
				}
				Log.d("Jdoe", "Favourite fragment " + favoritesList.getCheckedItemPosition());
			}
		}	
	}

	@Override
	public void a(android.support.v4.content.j arg0) {
		adapter.b(null);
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
	favoritesList.setItemChecked(favoritesList.getCheckedItemPosition(), false);
}
	
}
