/*
 * Fills each contact row from the cursor, using the view holder built in newView to avoid repeated
 * lookups. Each bind attaches a new ContactRowClickListener carrying the row's cursor position.
 * Free-call status comes from ContactStore, and presence comes from matching the contact's numbers
 * against the fragment's presenceMap. Photos are skipped while the fragment's scroll listener
 * reports a fling.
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

import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.data.ContactStore;
import com.elvalio.itelmobiledialer.data.PresenceInfo;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.List;

/**
 * Binds the contact rows: a letter header on the first row of each section, the name, the
 * free-call icon, the presence of the contact's number and the photo (not while the list flings).
 */
final class ContactsCursorAdapter extends android.support.v4.widget.CursorAdapter {

	final ContactsFragment fragment;

	ContactsCursorAdapter(ContactsFragment fragment) {
		// Starts without a cursor and with auto-requery off, so rows appear only once a cursor is
		// supplied.
		super(fragment.getActivity(), null, false);
		this.fragment = fragment;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		RowViewHolder holder = (RowViewHolder) view.getTag();
		String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
		String lookupKey = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
		long contactId = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
		// A null PHOTO_ID means the contact has no photo, so no load is tried.
		boolean hasPhoto = !cursor.isNull(cursor.getColumnIndex(Contacts.PHOTO_ID));
		// The position is saved because the header check moves the cursor.
		int position = cursor.getPosition();

		String section = CustomLinearLayout.sectionLabel(name);
		// A row starts a section when it is the first row, where moveToPrevious fails, or when its
		// label differs from the previous row's. Example: labels A, B, B give headers on rows 0
		// and 1 only.
		boolean sectionStart = !cursor.moveToPrevious()
				|| !section.equals(CustomLinearLayout.sectionLabel(cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME))));
		// Moves the cursor back so the rest of this bind and the click listener see the original
		// row.
		cursor.moveToPosition(position);
		holder.headerView.setText(section);
		holder.headerView.setVisibility(sectionStart ? View.VISIBLE : View.GONE);

		holder.nameView.setText(name);

		ContactStore store = ContactStore.getInstance(ContactsFragment.appContext);
		// The free-call icon needs both the global switch and the store's entry for the lookup
		// key. Otherwise a transparent image keeps the row layout the same.
		if (SIPProvider.freeCallEnabled && store.isFreeCallContact(lookupKey)) {
			holder.callFreeView.setImageResource(R.drawable.ic_phonebook_inaani);
		} else {
			holder.callFreeView.setImageResource(R.drawable.ic_phonebook_transparent);
		}

		PresenceInfo presence = null;
		List<String> numbers = store.getNumbers(lookupKey);
		// The map is scanned under its own lock. Every entry whose number is one of the contact's
		// numbers replaces the earlier match, so the last match found wins; with no match the icon
		// is hidden.
		synchronized (fragment.presenceMap) {
			for (Object info : fragment.presenceMap.values()) {
				if (numbers.contains(((PresenceInfo) info).number)) {
					presence = (PresenceInfo) info;
				}
			}
		}
		showPresence(holder.presenceView, presence);

		Bitmap photo = null;
		// While the list flings, no photo is loaded and the placeholder is shown instead.
		if (hasPhoto && fragment.scrollListener.getScrollState() != OnScrollListener.SCROLL_STATE_FLING) {
			photo = ContactHelper.getContactPhoto(context, contactId, false);
		}
		// A contact without a photo, or a load that returns nothing, also gets the placeholder.
		if (photo != null) {
			holder.photoView.setImageBitmap(photo);
		} else {
			holder.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
		}

		view.setOnClickListener(new ContactRowClickListener(this, name, contactId, position));
	}

	/** Shows the presence icon of a state (1 online, 2 busy, 3 away, else offline), or none. */
	static void showPresence(ImageView view, PresenceInfo presence) {
		// With no presence the icon is hidden, and GONE frees its space in the row.
		if (presence == null) {
			view.setVisibility(View.GONE);
			return;
		}
		switch (presence.presenceState) {
			case 1:
				view.setImageResource(android.R.drawable.presence_online);
				break;
			case 2:
				view.setImageResource(android.R.drawable.presence_busy);
				break;
			case 3:
				view.setImageResource(android.R.drawable.presence_away);
				break;
			default:
				view.setImageResource(android.R.drawable.presence_offline);
				break;
		}
		// Visibility is set again after each state because the row may be reused from a hidden
		// one.
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.phonebook_contact_row, parent, false);
		// The activated background shows the checked row in the list. Older platforms before
		// HONEYCOMB get the plain background.
		view.setBackgroundResource(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				? R.drawable.phonebook_list_background_activated : R.drawable.phonebook_list_background);
		RowViewHolder holder = new RowViewHolder();
		holder.headerView = (TextView) view.findViewById(R.id.header);
		holder.nameView = (TextView) view.findViewById(R.id.tvName);
		holder.callFreeView = (ImageView) view.findViewById(R.id.callfree);
		holder.photoView = (ImageView) view.findViewById(R.id.contact_image);
		holder.presenceView = (ImageView) view.findViewById(R.id.presence);
		// bindView reads this holder back from the tag.
		view.setTag(holder);
		return view;
	}
}
