/*
 * Binds rows of the favorites cursor for FavoritesFragment. Each row shows the contact name, a
 * free-call icon when free calls are enabled and the contact is marked for them, and a photo.
 * Photos are fetched once per lookup key and kept in a map for the adapter's lifetime. View
 * references are looked up once in newView and held in a RowViewHolder tag that bindView reuses.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.ContactStore;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.HashMap;

final class FavoritesAdapter extends android.support.v4.widget.CursorAdapter {
final FavoritesFragment fragment;
	
	public FavoritesAdapter(FavoritesFragment fragment) {
		// Starts with no cursor; the fragment supplies one through swapCursor when its loader
		// finishes.
		super(fragment.getActivity(),null,true);
		this.fragment=fragment;
		photoCache=new HashMap();
	}

	@Override
	public void bindView(View phoneContactView, Context context, Cursor cursor) { 
		RowViewHolder viewHolder =  (RowViewHolder) phoneContactView.getTag();
		String name,lookupKey; 
		long contactIdTemp;
		Bitmap myThumbnail;
		
		// The cursor must provide DISPLAY_NAME, LOOKUP_KEY and _ID; column indexes are looked up
		// again on every bind.
		name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
		lookupKey = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
		contactIdTemp = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
		
		
		viewHolder.nameView.setText(name);
		
		if(SIPProvider.freeCallEnabled && ContactStore.getInstance(FavoritesFragment.appContext).isFreeCallContact(lookupKey)) {
			viewHolder.callFreeView.setImageResource(R.drawable.ic_phonebook_inaani);;
			
		}else {
			viewHolder.callFreeView.setImageResource (R.drawable.ic_phonebook_transparent);
			
		}
		
		// photos are cached by lookup key
		if(!photoCache.containsKey(lookupKey)){
			myThumbnail = ContactUtils.getPhotoByLookupKey(fragment.getActivity(), lookupKey);
			
			photoCache.put(lookupKey, myThumbnail);
			
		}else{
			myThumbnail = (Bitmap) photoCache.get(lookupKey);
		}
		
		// While the list is flinging, the placeholder is shown even when a photo is cached.
		if (fragment.scrollListener.getScrollState() != OnScrollListener.SCROLL_STATE_FLING && myThumbnail != null) viewHolder.photoView.setImageBitmap(myThumbnail); 
		else viewHolder.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
		
		// Rows are recycled, so the click listener is replaced on every bind with the current
		// name, id and cursor position.
		int position=cursor.getPosition();
		
		phoneContactView.setOnClickListener( 
				new ContactRowClickListener(this, name, contactIdTemp, position) 
		);	
			
	}
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = fragment.getLayoutInflater(fragment.savedState);
		
		View phoneContactView;	
		
		phoneContactView = inflater.inflate(R.layout.phonebook_contact_row,null);
		// Activated state exists from Honeycomb on, so that background can highlight the checked
		// row in single-choice mode.
		phoneContactView.setBackgroundResource(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?
				R.drawable.phonebook_list_background_activated: R.drawable.phonebook_list_background);
		
		RowViewHolder viewHolder = new RowViewHolder();
		
		viewHolder.nameView=(TextView) phoneContactView.findViewById(R.id.tvName);
		
		viewHolder.callFreeView=(ImageView) phoneContactView.findViewById(R.id.callfree);
		
		viewHolder.photoView=(ImageView) phoneContactView.findViewById(R.id.contact_image);
			
		// Favorites rows hide the header that the shared row layout contains.
		phoneContactView.findViewById(R.id.header).setVisibility(View.GONE);
		
		phoneContactView.setTag(viewHolder);
		return phoneContactView;
	}
	
	/**
	 * Raw map from lookup key to Bitmap, where a value may be null.
	 */
	private HashMap photoCache=null;

}
