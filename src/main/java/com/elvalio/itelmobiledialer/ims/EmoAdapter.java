/*
 * Grid adapter over a list of EmoticonEntry objects. Each cell shows the entry's text run through
 * EmoticonSet.getSmiledText, and a tap reports the cell's position to the fragment's listener
 * through EmoticonPickListener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.EmoticonEntry;
import com.elvalio.itelmobiledialer.util.EmoticonSet;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.List;

/** One cell per emoticon; a tap tells the pad's host which one. */
final class EmoAdapter extends BaseAdapter {

    final EmoPadFragment fragment;
    private final List emoticons;

    EmoAdapter(EmoPadFragment fragment, List emoticons) {
        this.fragment = fragment;
        this.emoticons = emoticons;
    }

    @Override
    public final int getCount() {
        return emoticons.size();
    }

    @Override
    public final Object getItem(int position) {
        return emoticons.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, because the list has no ids of its own.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are, so convertView must be a TextView inflated from
        // emo_pad_item.
        TextView cell = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.emo_pad_item, parent, false));
        cell.setText(EmoticonSet.getSmiledText(parent.getContext(), ((EmoticonEntry) emoticons.get(position)).text));
        // A new listener is set on every bind, since a recycled cell may now sit at a different
        // position.
        cell.setOnClickListener(new EmoticonPickListener(this, position));
        return cell;
    }
}
