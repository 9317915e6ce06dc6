/*
 * Builds the section index beside the contacts list. buildSections scans a sorted cursor once and
 * records where each first letter starts. setSections then lays one label per section in equal
 * slices of the height, so a touch at a given height matches the label drawn there. The position
 * list from buildSections is what maps a chosen section back to a row.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The side index of the contacts list: one letter per name section, spread evenly over its
 * height, so that a touch at a height picks the section drawn there.
 */
public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical, so the labels stack from top to bottom.
        setOrientation(VERTICAL);
    }

    /**
     * The sections of a cursor sorted by the column: each an Object[] {section label, position of
     * its first row}. The cursor's position is left as it was.
     */
    public static ArrayList<Object[]> buildSections(Cursor cursor, String columnName) {
        ArrayList<Object[]> sections = new ArrayList<Object[]>();
        // Saved so the caller's cursor position is restored after the scan.
        int saved = cursor.getPosition();
        int column = cursor.getColumnIndex(columnName);
        String last = null;
        // Moving to -1 makes the first moveToNext land on row 0.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String label = sectionLabel(cursor.getString(column));
            // A section starts only when the label changes. Names anna, Bob, bill, 7up give [A,0],
            // [B,1], [#,3]. An unsorted cursor would repeat sections.
            if (!label.equals(last)) {
                sections.add(new Object[] { label, Integer.valueOf(cursor.getPosition()) });
                last = label;
            }
        }
        cursor.moveToPosition(saved);
        return sections;
    }

    /** The section of a name: its first letter in upper case, or "#" when it starts with no letter. */
    public static String sectionLabel(String name) {
        // An empty name goes to "#".
        return name.length() > 0 && Character.isLetter(name.charAt(0)) ? name.substring(0, 1).toUpperCase() : "#";
    }

    /** Shows one label per section, each an equal share of the height. */
    public void setSections(ArrayList sections) {
        // Old labels are removed, so calling again replaces the index.
        removeAllViews();
        for (Object section : sections) {
            TextView label = new TextView(getContext());
            label.setText((String) ((Object[]) section)[0]);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(10);
            // Height 0 with weight 1 shares the height equally: 4 sections in 400 px get 100 px
            // each.
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }
}
