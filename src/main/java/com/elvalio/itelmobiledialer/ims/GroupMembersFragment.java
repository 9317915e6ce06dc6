/*
 * Dialog fragment that lists the members of one group, with avatars and presence. newInstance
 * packs the numbers, group name and group id into arguments, and onCreate reads them back, derives
 * canEditGroup from the database's admin and active flags, and starts loader 0. The loader's
 * cursor reaches the list through onLoadFinished and onLoaderReset, which swap it into the adapter
 * built in onCreateView. onCreateView also builds the image loader, and the resume, pause and
 * destroy callbacks drive that loader's cache. A static refreshNumbers set is filled through
 * addRefreshNumber and drained by the adapter as it reloads those avatars.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.asyncloading.AsyncImageLoader;
import com.elvalio.itelmobiledialer.asyncloading.ImageCacheConfig;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public final class GroupMembersFragment extends android.support.v4.app.DialogFragment implements
      android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>
{
   ArrayList      numbers;
   AsyncImageLoader      imageLoader;
   private GroupMembersAdapter   adapter;
   private Bitmap         defaultPhoto;
   /**
    * Static, so numbers added before any instance exists are kept for the process lifetime; the
    * adapter removes each number once it has reloaded that avatar.
    */
   static HashSet          refreshNumbers      = new HashSet();
   CallLogDatabase         dbHelper;
   private String         groupName;
   /**
    * True only when both the admin flag and the active flag for groupId equal 1.
    */
   boolean               canEditGroup;
   String               groupId;

   // Sends a single extra to the dialer screen
   void broadcastToDialer(final String key, final String value)
   {
      final Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
      intent.putExtra(key, value);
      // LocalBroadcastManager delivers the intent only to receivers inside this app's process.
      android.support.v4.content.LocalBroadcastManager.getInstance(this.getActivity()).sendBroadcast(intent);
   }

   // Sends a pair of values as one extra to the dialer screen
   void broadcastPairToDialer(final String key, final String first, final String second)
   {
      final Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
      // Both values travel under one key as a two-element String array, so a receiver must read
      // that extra as an array.
      intent.putExtra(key, new String[]{first, second});
      android.support.v4.content.LocalBroadcastManager.getInstance(this.getActivity()).sendBroadcast(intent);
   }

   // Opens the system contact editor with the number filled in
   void addToContacts(final String number)
   {
      // Versions above ECLAIR_MR1 use INSERT_OR_EDIT with the contact item type and a "phone"
      // extra, while older ones fall back to the legacy People URI with a "number" extra.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
      {
         final Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
         intent.setType("vnd.android.cursor.item/contact");
         intent.putExtra("phone", number);
         this.startActivity(intent);
      }
      else
      {
         final Intent intent = new Intent("android.intent.action.INSERT");
         intent.setData(Contacts.People.CONTENT_URI);
         intent.putExtra("number", number);
         this.startActivity(intent);
      }
   }

   public static void addRefreshNumber(final String number)
   {
      GroupMembersFragment.refreshNumbers.add(number);
   }
   
   @Override
   public android.support.v4.content.Loader<Cursor> onCreateLoader(final int id, final Bundle args)
   {
      // The id and args are ignored, so every call returns a new GroupMembersLoader bound to this
      // fragment.
      return new GroupMembersLoader(this, this.getActivity());
   }
   
   /**
    * The values pass through the arguments Bundle, so they survive fragment re-creation; these
    * keys must match the ones onCreate reads.
    */
   public static GroupMembersFragment newInstance(final String[] numbers, final String groupname,
         final String groupId)
   {
      final GroupMembersFragment f = new GroupMembersFragment();
      final Bundle args = new Bundle();
      args.putStringArray("numbersArray", numbers);
      args.putString("groupname", groupname);
      args.putString("groupid", groupId);
      f.setArguments(args);
      return f;
   }
   
   // Fragment methods
   @Override
   public void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      this.dbHelper = CallLogDatabase.getInstance(this.getActivity());
      // The numbers are copied into a mutable list; if the "numbersArray" argument is missing,
      // Arrays.asList throws a NullPointerException.
      this.numbers = new ArrayList(Arrays.asList(this.getArguments().getStringArray("numbersArray")));
      this.groupName = this.getArguments().getString("groupname");
      this.groupId = this.getArguments().getString("groupid");
      // For example, an admin flag of 1 with an active flag of 0 leaves editing off.
      this.canEditGroup = CallLogDatabase.getInstance(this.getActivity()).getGroupAdminFlag(this.groupId)==1 &&
                        CallLogDatabase.getInstance(this.getActivity()).getGroupActiveFlag(this.groupId)==1;
      
      // onCreateView hands this bitmap to the image loader, so it relies on onCreate having run
      // first.
      this.defaultPhoto = BitmapFactory.decodeResource(this.getResources(),
            R.drawable.pic_phonebook_no_image);
      this.getLoaderManager().initLoader(0, null, this);
      
   }
   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
         final Bundle savedInstanceState)
   {
      final View v = inflater.inflate(R.layout.ims_group_members_dialog_fragment, container, false);
      final TextView textViewGroupname = (TextView) v.findViewById(R.id.textViewGroupname);
      textViewGroupname.setText(this.groupName);
      // A list with exactly one number hides the group name header.
      if (this.numbers.size() == 1)
      {
         textViewGroupname.setVisibility(View.GONE);
      }
      
      final ListView messageList = (ListView) v.findViewById(R.id.listViewContacts);
      this.adapter = new GroupMembersAdapter(this);
      
      messageList.setAdapter(this.adapter);
      
      messageList.setOnScrollListener(new GroupMembersScrollListener(this));
      
      final ImageCacheConfig cacheConfig = new ImageCacheConfig(this.getActivity(), "propicthumbs");
      // onResume, onPause and onDestroy all dereference imageLoader and adapter, so they depend on
      // this view-creation step having run first.
      this.imageLoader = new AsyncImageLoader(this.getActivity());
      this.imageLoader.setDefaultImage(this.defaultPhoto);
      // The cache is added before initCache is called, so initialization sees the "propicthumbs"
      // cache.
      this.imageLoader.addImageCache(this.getFragmentManager(), cacheConfig);
      this.imageLoader.initCache();
      return v;
   }
   
   @Override
   public void onResume()
   {
      super.onResume();
      // Rebinding the visible rows on resume lets numbers added to refreshNumbers while paused get
      // their avatars reloaded.
      this.adapter.notifyDataSetChanged();
      this.imageLoader.setExitTasksEarly(false);
   }
   
   @Override
   public void onPause()
   {
      super.onPause();
      // Pausing unpauses pending work but tells tasks to exit early and writes the cache out;
      // onResume clears the exit-early flag again.
      this.imageLoader.setPauseWork(false);
      this.imageLoader.setExitTasksEarly(true);
      this.imageLoader.flushCache();
   }
   
   @Override
   public void onDestroy()
   {
      super.onDestroy();
      // The cache opened in onCreateView is closed only here.
      this.imageLoader.closeCache();
   }

   @Override
   public void onLoadFinished(final android.support.v4.content.Loader<Cursor> loader, final Cursor data)
   {
      // CursorAdapter.swapCursor hands back the old cursor without closing it, and the loader
      // keeps ownership of the cursors it delivers.
      this.adapter.swapCursor(data);
   }
   
   @Override
   public void onLoaderReset(final android.support.v4.content.Loader<Cursor> loader)
   {
      // Passing null detaches the cursor, so the list shows no rows until the next load finishes.
      this.adapter.swapCursor(null);
   }
   
}
