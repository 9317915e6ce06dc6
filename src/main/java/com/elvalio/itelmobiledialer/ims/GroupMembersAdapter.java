/*
 * Binds rows of a group-member list from a cursor with the columns number, name, presencestate and
 * presencenote. Each row view is inflated once in newView, which caches its child views in a
 * holder set as the view's tag; bindView then reads that tag, so a view must pass through newView
 * before it is bound. The adapter shares state with its owning fragment: it reads the fragment's
 * image loader and canEditGroup flag, and it consumes numbers from the fragment's static
 * refreshNumbers set. Each bind attaches new click listeners that carry the row's number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.EmoticonSet;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class GroupMembersAdapter extends android.support.v4.widget.CursorAdapter
{
   final GroupMembersFragment fragment;
   
    public GroupMembersAdapter(GroupMembersFragment fragment)
    {
        // The cursor starts as null with no auto-requery, and the fragment supplies data later
        // through swapCursor.
        super(fragment.getActivity(), null, false);
        this.fragment = fragment;
    }

    @Override
   public void bindView(final View v, final Context c, final Cursor curs)
   {
      // Get the viewHolder for this view
      final GroupMemberViewHolder holder = (GroupMemberViewHolder) v.getTag();
      final String number = curs.getString(curs.getColumnIndex("number"));
      String name = curs.getString(curs.getColumnIndex("name"));
      final int state = curs.getInt(curs.getColumnIndex("presencestate"));
      final String status = curs.getString(curs.getColumnIndex("presencenote"));
                  
      // A missing, empty or self-named entry shows the raw number and offers the add-to-contact
      // button; for example, name null with number "100" shows "100" with the button visible.
      if (name == null || name.equals("") || name.equals(number))
      {
         holder.name.setText(number);
         holder.addToContactButton.setVisibility(View.VISIBLE);
      }
      else
      {
         holder.name.setText(name);
         holder.addToContactButton.setVisibility(View.GONE);
      }
      
      holder.status.setText(EmoticonSet.getFormattedText(c, status));
      
      // Any other value, such as 0 or 4, falls through to the offline icon.
      if (state == 1) // online
      {
         holder.state.setImageResource(android.R.drawable.presence_online);
      }
      else if (state == 3) // away
      {
         holder.state.setImageResource(android.R.drawable.presence_away);
      }
      else if (state == 2) // busy
      {
         holder.state.setImageResource(android.R.drawable.presence_busy);
      }
      else // offline
      {
         holder.state.setImageResource(android.R.drawable.presence_offline);
      }
      
      // A number in the shared refresh set is loaded once with the true flag and then removed, so
      // later binds of the same row pass false until the number is added again.
      if (fragment.refreshNumbers.contains(number))
      {
         fragment.imageLoader.loadImage(number, holder.avatar, true);
         fragment.refreshNumbers.remove(number);
      }
      else
      {
         fragment.imageLoader.loadImage(number, holder.avatar, false);
      }
      
      // Video calling is offered only when the device check and the VIDEO config flag both hold.
      if ((com.elvalio.itelmobiledialer.video.VideoSupport.isSupported() && SIPProvider.getConfig().VIDEO))
      {
         holder.videoButton.setVisibility(View.VISIBLE);
      }
      else
      {
         holder.videoButton.setVisibility(View.GONE);
      }
      // A group with a single member (cursor count 1) never shows the remove button.
      if (curs.getCount() == 1)
      {
         holder.removeButton.setVisibility(View.GONE);
      }else{
         holder.removeButton.setVisibility(View.VISIBLE);
      }
      holder.callButton.setOnClickListener(new CallClickListener(this, number));
      
      holder.videoButton.setOnClickListener(new VideoCallClickListener(this, number));
      
      holder.addToContactButton.setOnClickListener(new AddToContactClickListener(this, number));
      
      // This runs after the count check so that non-editors stay hidden even when the count check
      // made the button visible.
      if ( ! fragment.canEditGroup)
      {
         holder.removeButton.setVisibility(View.GONE);
      }
      // Listeners are replaced on every bind because a recycled row still holds the listener for
      // the number it showed before.
      holder.removeButton.setOnClickListener(new RemoveClickListener(this, number));
      
   }

   @Override
   public View newView(final Context c, final Cursor cur, final ViewGroup parent)
   {
      // Inflate a new view
      final LayoutInflater vi = LayoutInflater.from(this.fragment.getActivity());
      // attachToRoot is false because the ListView adds the returned row itself.
      final View v = vi.inflate(R.layout.ims_group_members_options_row, parent, false);
      
      // Create a new ViewHolder
      final GroupMemberViewHolder holder = new GroupMemberViewHolder();
      
      
      holder.name = (TextView) v.findViewById(R.id.textViewContactName);
      holder.state = (ImageView) v.findViewById(R.id.state);
      holder.status = (TextView) v.findViewById(R.id.textViewContactStatus);
      holder.avatar = (ImageView) v.findViewById(R.id.imageViewContactImage);
      holder.callButton = (ImageButton) v.findViewById(R.id.imageButtonCall);
      holder.videoButton = (ImageButton) v.findViewById(R.id.imageButtonVideoCall);
      holder.addToContactButton = (ImageButton) v.findViewById(R.id.imageButtonAddToContact);
      holder.removeButton = (ImageButton) v.findViewById(R.id.imageButtonRemove);
      // bindView casts this tag back to the holder, so every row view it receives has to be built
      // here.
      v.setTag(holder);
      return v;
   }
}
