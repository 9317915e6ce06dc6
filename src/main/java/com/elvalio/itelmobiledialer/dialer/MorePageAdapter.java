/*
 * Feeds a list of MenuItemModel entries to a grid on MorePageActivity, drawing each entry as a
 * square cell with an icon and a label. Cell size comes from the activity's iconSize. Recycled
 * views keep their MenuItemHolder as the view tag, so only icon, label and action are refreshed on
 * reuse.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;

final class MorePageAdapter extends BaseAdapter {

    final MorePageActivity activity;

    /**
     * Raw list whose elements must be MenuItemModel; getMenuItem casts each one.
     */
    private ArrayList items;
    
    @Override
    public final Object getItem(int position) {
        return getMenuItem(position);
    }

    public MorePageAdapter(final MorePageActivity activity, ArrayList list) {
        this.activity = activity;

        items = list;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    private MenuItemModel getMenuItem(int position) {
        return (MenuItemModel) items.get(position);
    }

    /**
     * Ids are just positions, so they are not stable when the list changes.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Inflates and sizes a cell only when no recycled view is passed in; otherwise it reuses the
     * holder from the tag.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        View retView = null;
        MenuItemHolder holder = null;

        retView = convertView;
        if (retView == null) {

            retView = activity.getLayoutInflater().inflate(R.layout.morepage_item_layout, null);

            retView.setLayoutParams(new AbsListView.LayoutParams(
                    activity.iconSize,
                    activity.iconSize));

            holder = new MenuItemHolder();

            holder.label = (TextView) retView.findViewById(R.id.menu_icon_text);
            holder.icon = (ImageView) retView.findViewById(R.id.menu_icon);
            // The icon takes the larger half of the cell: with iconSize 101, 101 - 50 gives 51.
            int iconInnerSize = activity.iconSize - activity.iconSize / 2;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconInnerSize, iconInnerSize);
            holder.icon.setLayoutParams(params);

            retView.setTag(holder);
        } else {
            holder = (MenuItemHolder) retView.getTag();
        }

        holder.icon.setImageResource(getMenuItem(position).iconRes);
        holder.label.setText(getMenuItem(position).label);
        // Stored on the holder so the click listener can read the action of the entry currently
        // shown.
        holder.action = getMenuItem(position).action;

        holder.icon.setOnClickListener(new MenuItemClickListener(this));

        return retView;
    }
}
