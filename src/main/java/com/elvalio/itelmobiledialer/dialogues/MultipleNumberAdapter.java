/*
 * Backs a list of phone numbers inside a ConfirmDialogue, each shown as a row with a checkbox. The
 * adapter keeps no selection of its own. The dialogue's checkedStates list holds one Boolean per
 * row, indexed by position, and each row's NumberCheckedChangeListener is given this adapter and
 * that row's position.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.List;

final class MultipleNumberAdapter extends ArrayAdapter
{
    final ConfirmDialogue dialogue;

    public MultipleNumberAdapter(ConfirmDialogue confirmdialogue, Context context, List list)
    {
        super(context, R.layout.multiple_number_row, list);
        dialogue = confirmdialogue;
        // Appends one false per item so that checkedStates.get(position) in getView finds an entry
        // for every row.
        for(int i = 0; i < list.size(); i++)
            confirmdialogue.checkedStates.add(Boolean.valueOf(false));

    }

    @Override
    public final View getView(int position, View view, ViewGroup parent)
    {
        MultipleNumberViewHolder multiplenumberviewholder;
        CheckBox checkbox;
        if (view == null)
        {
            view = dialogue.getLayoutInflater().inflate(R.layout.multiple_number_row, parent, false);
            multiplenumberviewholder = new MultipleNumberViewHolder();
            multiplenumberviewholder.phoneNumberText = (TextView)view.findViewById(R.id.phone_number);
            multiplenumberviewholder.selectBox = (CheckBox)view.findViewById(R.id.item_select);
            view.setTag(multiplenumberviewholder);
        }
        else
        {
            multiplenumberviewholder = (MultipleNumberViewHolder)view.getTag();
        }

        multiplenumberviewholder.phoneNumberText.setText((CharSequence)getItem(position));
        // Strips every non-digit, so a row showing "+1 (234) 56-7" stores "1234567" as its number.
        multiplenumberviewholder.number = ((String)getItem(position)).replaceAll("\\D", "");
        checkbox = multiplenumberviewholder.selectBox;
        // The listener is replaced before setChecked, so a recycled checkbox reports to the
        // listener for its new position, not its old one.
        checkbox.setOnCheckedChangeListener(new NumberCheckedChangeListener(this,position));

        checkbox.setChecked(((Boolean)dialogue.checkedStates.get(position)).booleanValue());
        return view;
    }
}
