/*
 * Builds the picker screen. It hides the name field unless asked, sets up the picture loader and
 * cache, and binds the list adapter. A cursor loader fills the adapter, listing only a group's
 * members when a groupid extra is given. The done button packs the adapter's chosen numbers and
 * the name field into the result and finishes.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.asyncloading.AsyncImageLoader;
import com.elvalio.itelmobiledialer.asyncloading.ImageCacheConfig;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Picks the people for a new chat or group: the contacts and the other users, with presence and
 * unread counts, and a group name when the caller asks for one (showgroupname); or a group's
 * members (groupid), to remove some. Returns the chosen numbers (selectednumbers) and the group
 * name (groupname).
 */
public class IMSPeopleSelectionActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /** Numbers whose picture changed: their next row fetches it again. */
    static final Set<String> pendingImageRefresh = new HashSet<String>();

    /**
     * Shared with the adapter's rows, which load their pictures through it.
     */
    AsyncImageLoader imageLoader;
    ImsContactSelectionAdapter adapter;
    EditText groupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_people_selection);
        groupName = (EditText) findViewById(R.id.group_name);
        // The extra defaults to false, so callers that do not ask for a name get a picker without
        // the field.
        if (!getIntent().getBooleanExtra("showgroupname", false)) {
            groupName.setVisibility(View.GONE);
        }
        imageLoader = new AsyncImageLoader(this);
        // The default image covers rows with no picture. The cache must be added before initCache,
        // which sets it up.
        imageLoader.setDefaultImage(BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image));
        imageLoader.addImageCache(getSupportFragmentManager(), new ImageCacheConfig(this, "propicthumbs"));
        imageLoader.initCache();
        adapter = new ImsContactSelectionAdapter(this);
        ((ListView) findViewById(R.id.people_list)).setAdapter(adapter);
        // Loader id 0 with no arguments. initLoader reuses an existing loader across configuration
        // changes instead of querying again.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    /** The done button: returns the chosen numbers and the group name. */
    public void onClick(View v) {
        Intent result = new Intent();
        // The group name is always returned, even when the field is hidden. In that case the
        // caller receives whatever text the field holds.
        result.putStringArrayListExtra("selectednumbers", adapter.getSelectedNumbers());
        result.putExtra("groupname", groupName.getText().toString());
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A missing groupid extra gives null, and PeopleLoader then lists contacts and other users
        // instead of a group's members.
        return new PeopleLoader(this, getIntent().getStringExtra("groupid"));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor does not close the old cursor. Closing stays with the loader that produced
        // it.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's hold on the cursor before the loader releases it.
        adapter.swapCursor(null);
    }
}
