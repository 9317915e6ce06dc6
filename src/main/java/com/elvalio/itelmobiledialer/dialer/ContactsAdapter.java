/*
 * Binds a cursor of contacts (id, display name, photo id) to invite rows in InviteFriendsActivity
 * and tracks which contact ids are selected. newView inflates a row and caches its views in an
 * InviteRowHolder set as the view tag. bindView then fills that holder from the cursor's current
 * row, sets the checkbox from selectedIds and attaches an InviteCheckChangeListener bound to this
 * adapter. Both methods mark whether the row starts a new first-letter section by peeking at the
 * previous row. Photo loading depends on the static scroll listener and context held by
 * InviteFriendsActivity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;
import java.util.Locale;

final class ContactsAdapter extends android.support.v4.widget.CursorAdapter {

    final InviteFriendsActivity activity;
    /**
     * Contact ids the user has ticked; bindView tests membership with the row's long id, which is
     * autoboxed to Long.
     */
    ArrayList selectedIds = null;

    public final ArrayList getSelectedIds() {
        return selectedIds;
    }

    public ContactsAdapter(InviteFriendsActivity activity) {
        super(activity, null, false);
        this.activity = activity;
        selectedIds = new ArrayList();
    }

    /**
     * Compares the first letter of the current row's name with the previous row's. It moves the
     * cursor back one row and then restores it, so callers find the cursor where they left it. For
     * example, with previous "anna" and current "Bob", "B" differs from "A" and the result is
     * true. On the first row, moveToPosition(-1) fails, previousName stays empty, and the result
     * is true.
     */
    private static boolean isNewSectionStart(Cursor cursor) {
        String previousName = "";
        String currentName;

        int currentPosition = cursor.getPosition();
        currentName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
        if (cursor.moveToPosition(currentPosition - 1)) {
            previousName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
        }

        // The restore is needed because bindView goes on reading columns from this same cursor
        // after this call returns.
        cursor.moveToPosition(currentPosition);
        // The loader query excludes null and empty names, so substring(0, 1) finds a first
        // character here.
        if (previousName.equalsIgnoreCase("")
                || !currentName.toUpperCase(Locale.ENGLISH).substring(0, 1)
                        .equalsIgnoreCase(
                                previousName.toUpperCase().substring(0, 1))) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs for each visible row, including recycled ones, so every holder field is overwritten
     * here rather than in newView.
     */
    @Override
    public final void bindView(View view, Context context, Cursor cursor) {

        if (cursor != null) {
            boolean sectionStart = isNewSectionStart(cursor);

            InviteRowHolder holder = (InviteRowHolder) view.getTag();

            holder.sectionStart = sectionStart;

            String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
            long id = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
            String photoId = cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_ID));

            holder.contactId = id;

            holder.nameView.setText(name);

            if (selectedIds.contains(id)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // A new listener is attached on each bind, after setChecked, so the state restored
            // from selectedIds is set before the new listener is attached.
            holder.checkBox.setOnCheckedChangeListener(new InviteCheckChangeListener(this));

            // photos are not loaded while the list is flinging
            if (InviteFriendsActivity.scrollListener.getScrollState() != OnScrollListener.SCROLL_STATE_FLING) {
                // Rows without a photo id get the placeholder image without querying
                // ContactHelper.
                if (photoId != null) {

                    holder.photoView.setImageBitmap(ContactHelper.getContactPhoto(InviteFriendsActivity.appContext, id, false));
                } else {
                    holder.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
                }
            } else {
                holder.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
            }
        }
    }

    /**
     * Only creates the row and its holder; bindView fills in the content afterwards.
     */
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {

        View retView = activity.getLayoutInflater().inflate(R.layout.invite_friends_row, null);

        InviteRowHolder holder = new InviteRowHolder();
        holder.nameView = (TextView) retView.findViewById(R.id.tvName);
        holder.checkBox = (CheckBox) retView.findViewById(R.id.invite);
        holder.photoView = (ImageView) retView.findViewById(R.id.contact_image);
        holder.rowView = retView;
        holder.sectionStart = isNewSectionStart(cursor);
        retView.setTag(holder);

        return retView;
    }

    /**
     * Tells the ListView not to assume every row is enabled, so it asks isEnabled for each
     * position.
     */
    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

}
