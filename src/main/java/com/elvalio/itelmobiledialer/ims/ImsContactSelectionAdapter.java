/*
 * Binds cursor rows of contacts into a multi-select list, one row per contact. Each row shows the
 * contact's name, presence icon and note, photo, unread count and a checkbox. Rows are inflated
 * once in newView, and their holder is kept as the view tag. bindView reads that holder back and
 * refills it for whichever contact the recycled row now shows. The set of checked numbers lives in
 * selectedNumbers, which bindView consults to restore each checkbox and which getSelectedNumbers
 * hands out.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.util.EmoticonSet;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;

final class ImsContactSelectionAdapter extends android.support.v4.widget.CursorAdapter {
    /**
     * Numbers whose checkbox is ticked. Because rows are recycled, this list, not the CheckBox
     * widgets, is what holds the selection.
     */
    ArrayList selectedNumbers;
    final IMSPeopleSelectionActivity activity;

    public ImsContactSelectionAdapter(IMSPeopleSelectionActivity activity) {
        super(activity, null, false);
        this.selectedNumbers = null;
        this.activity = activity;
        this.selectedNumbers = new ArrayList();
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ContactViewHolder holder = (ContactViewHolder)view.getTag();
        String number = cursor.getString(cursor.getColumnIndex("number"));
        int presenceState = cursor.getInt(cursor.getColumnIndex("presencestate"));
        String presenceNote = cursor.getString(cursor.getColumnIndex("presencenote"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        // A missing or empty display name falls back to the raw number, so the row is never blank.
        if(name == null || name.equals("")) {
            holder.name.setText(number);
        }
        else {
            holder.name.setText(name);
        }

        holder.status.setText(EmoticonSet.getSmiledText(context, presenceNote));
        // Presence codes map as 1 online, 3 away and 2 busy. Any other value, including 0, shows
        // the offline icon.
        if(presenceState == 1) {
            holder.state.setBackgroundResource(android.R.drawable.presence_online);
        }
        else if(presenceState == 3) {
            holder.state.setBackgroundResource(android.R.drawable.presence_away);
        }
        else if(presenceState == 2) {
            holder.state.setBackgroundResource(android.R.drawable.presence_busy);
        }
        else {
            holder.state.setBackgroundResource(android.R.drawable.presence_offline);
        }

        // A number listed in the activity's static pendingImageRefresh set gets one forced reload
        // of its image. Removing it afterwards means later binds of the same row use the normal
        // load again.
        if(IMSPeopleSelectionActivity.pendingImageRefresh.contains(number)) {
            activity.imageLoader.loadImage(number, holder.contactImage, true);
            IMSPeopleSelectionActivity.pendingImageRefresh.remove(number);
        }
        else {
            activity.imageLoader.loadImage(number, holder.contactImage, false);
        }

        // The unread count is looked up in the database on every bind rather than read from the
        // cursor.
        int notificationCount = CallLogDatabase.getInstance(activity).getUnreadMessageCount(number);
        String countText = String.valueOf(notificationCount);
        if(notificationCount > 0) {
            holder.notification.setVisibility(View.VISIBLE);
            holder.notification.setText(countText);
        }
        else {
            holder.notification.setVisibility(View.GONE);
        }

        view.setOnClickListener(new ContactClickListener(this, holder));
        // The listener is attached before setChecked. If a recycled row's old check state differs,
        // restoring it fires this new listener with the current row's number.
        holder.checkBox.setOnCheckedChangeListener(new ContactCheckChangeListener(this, number));
        if(this.selectedNumbers.contains(number)) {
            holder.checkBox.setChecked(true);
        }
        else {
            holder.checkBox.setChecked(false);
        }

    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made by a caller affect what
     * later binds show as checked.
     */
    public final ArrayList getSelectedNumbers() {
        return selectedNumbers;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.ims_contact_selection_row, null);
        ContactViewHolder holder = new ContactViewHolder();
        holder.name =  (TextView) view.findViewById(R.id.name);
        holder.state = (ImageView)view.findViewById(R.id.state);
        holder.status = (TextView)view.findViewById(R.id.status);
        holder.notification = (TextView) view.findViewById(R.id.notification);
        holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkBoxSelection);
        // The holder stored here is what bindView casts back from getTag, so every row must come
        // from this method.
        view.setTag(holder);
        return view;
    }
}
