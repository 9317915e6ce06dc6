/*
 * Supplies the share grid with four icon buttons. Each button is wired to a
 * ShareOptionClickListener that receives the adapter and the button's position.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class MultimediaShareGridAdapter extends BaseAdapter {
  /**
   * The array order fixes positions 0 to 3, which are the positions each button's click listener
   * receives.
   */
  public Integer[] icons = { R.drawable.device_access_camera, R.drawable.device_access_video,
      R.drawable.ic_content_picture, R.drawable.collections_collection };
  private Context context;
  final MultimediaShareFragment fragment;

  public MultimediaShareGridAdapter(MultimediaShareFragment multimediashareFragment, Context activity)
  {
    this.fragment = multimediashareFragment;
    this.context = activity;
  }

  public int getCount()
  {
    return this.icons.length;
  }

  public Object getItem(int position)
  {
    // Returns the drawable resource id at the given position.
    return this.icons[position];
  }

  public long getItemId(int position)
  {
    // Every item reports id 0, so item ids cannot tell the options apart.
    return 0L;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    // A new view is inflated on every call, and convertView is never reused.
    View view = LayoutInflater.from(this.context).inflate(R.layout.multimedia_sharing_grid_item,
        parent, false);
    ImageButton iconButton = (ImageButton) view.findViewById(R.id.sharing_icon);
    iconButton.setImageResource(this.icons[position].intValue());
    iconButton.setOnClickListener(new ShareOptionClickListener(this, position));
    return view;
  }
}
