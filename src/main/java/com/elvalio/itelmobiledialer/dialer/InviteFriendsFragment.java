/*
 * Lists phone contacts so the user can pick people to invite by SMS or email. onActivityCreated
 * wires the search box, ContactsAdapter and a shared scroll listener, then posts an
 * InitialLoadTask. The loader callbacks build the query from the current search text and swap each
 * result cursor into the adapter. The two invite buttons copy the adapter's selected ids to
 * InviteFriendsActivity and open one of four numbered dialogs there, chosen by button and by
 * whether anything is selected. The static appContext and scrollListener fields on
 * InviteFriendsActivity are set here for the adapter to read.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.util.ContactImageScrollListener;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.Objects;

public final class InviteFriendsFragment extends android.support.v4.app.ListFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    private Handler handler = null;
    private Bundle savedState;
    ContactsAdapter contactsAdapter;
    /**
     * Columns ContactsAdapter reads by name; any column it looks up has to stay in this list.
     */
    private String[] projection = { Contacts._ID,
            Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.PHOTO_ID };
    private ViewGroup rootView = null;
    private ListView listView = null;
    EditText searchText = null;
    /**
     * The last search text read in onCreateLoader; null until the first load.
     */
    String searchQuery;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.invite_friends_layout, null);
        // Set before any row is bound, because ContactsAdapter loads contact photos through this
        // static context.
        InviteFriendsActivity.appContext = inflater.getContext().getApplicationContext();
        
        return rootView;

    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        savedState = savedInstanceState;
        handler = new Handler();

        searchText = (EditText) rootView.findViewById(R.id.searchText);

        searchText.addTextChangedListener(new SearchTextWatcher(this));

        listView = (ListView) rootView.findViewById(android.R.id.list);
        contactsAdapter = new ContactsAdapter(Objects.requireNonNull((InviteFriendsActivity) getActivity()));
        listView.setAdapter(contactsAdapter);

        // Must be set before rows bind, since bindView reads its scroll state to decide whether to
        // load photos.
        InviteFriendsActivity.scrollListener = new ContactImageScrollListener(contactsAdapter);
        listView.setOnScrollListener(InviteFriendsActivity.scrollListener);

        rootView.findViewById(R.id.invite_by_sms).setOnClickListener(this);
        rootView.findViewById(R.id.invite_by_email).setOnClickListener(this);

        // Adapter created, bind it to the display
        handler.post(new InitialLoadTask(this));

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * With no contacts selected, SMS opens dialog 103 and email opens dialog 104. With a
     * selection, they open 101 and 102. removeDialog before showDialog drops the cached instance,
     * so the activity builds the dialog again with current data.
     */
    @Override
    public final void onClick(View v) {

        Log.i("Button Pressed", "Button id: " + v.getId());

        ((InviteFriendsActivity) getActivity()).selectedIds = ((ContactsAdapter) listView
                .getAdapter()).getSelectedIds();

        if (((InviteFriendsActivity) getActivity()).selectedIds.size() == 0) {

            switch (v.getId()) {
                case R.id.invite_by_sms:
                    ((InviteFriendsActivity) getActivity()).removeDialog(103);
                    ((InviteFriendsActivity) getActivity()).showDialog(103);
                    break;
                case R.id.invite_by_email:
                    ((InviteFriendsActivity) getActivity()).removeDialog(104);
                    ((InviteFriendsActivity) getActivity()).showDialog(104);
                    break;
            }

        }

        else {

            switch (v.getId()) {
                case R.id.invite_by_sms:
                    ((InviteFriendsActivity) getActivity()).removeDialog(101);
                    ((InviteFriendsActivity) getActivity()).showDialog(101);
                    break;

                case R.id.invite_by_email:
                    ((InviteFriendsActivity) getActivity()).removeDialog(102);
                    ((InviteFriendsActivity) getActivity()).showDialog(102);
                    break;
            }
        }
    }

    /**
     * Reads the search box each time the loader is created. Empty text queries all contacts. Text
     * such as "Jo" switches to the filter URI with the encoded text appended as a path segment.
     * Only contacts with a non-empty name and a phone number are kept. Sorting by name keeps names
     * with the same first letter next to each other, which the adapter's section check relies on.
     */
    @Override
    public final android.support.v4.content.Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        Uri currentUri = Contacts.CONTENT_URI;
        if (searchText != null) {
            searchQuery = searchText.getText().toString();
        }

        if (searchQuery != null && !searchQuery.equals("")) {
            currentUri = Contacts.CONTENT_FILTER_URI;
            currentUri = Uri.withAppendedPath(currentUri, Uri.encode(searchQuery));
        }

        return new android.support.v4.content.CursorLoader(getActivity(), currentUri, projection, "((" +
                Contacts.DISPLAY_NAME + " NOTNULL) AND (" +
                Contacts.HAS_PHONE_NUMBER + "=1) AND (" +
                Contacts.DISPLAY_NAME + " != '' ))",
                null,
                Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

    }

    /**
     * swapCursor does not close the previous cursor, which stays with the loader that produced it.
     */
    @Override
    public final void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
        contactsAdapter.swapCursor(data);
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader's cursor goes away.
        contactsAdapter.swapCursor(null);
    }
}
