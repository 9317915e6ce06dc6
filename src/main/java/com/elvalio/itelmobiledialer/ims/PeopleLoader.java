/*
 * A database loader for the people picker. For a group it returns the member rows. Otherwise it
 * merges device contacts and presence rows into one MatrixCursor keyed by number. Contacts come
 * first in display-name order, then numbers known only from presence; every row gets its presence
 * state and note where one exists.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The people to choose from: each phone number of the contacts, by name, then the other users the
 * softswitch told of, each with its presence (_id, number, name, presencestate, presencenote); or
 * the members of a group, to remove some.
 */
final class PeopleLoader extends DatabaseLoader {

    private final String groupId;

    PeopleLoader(Context context, String groupId) {
        super(context);
        this.groupId = groupId;
    }

    @Override
    Cursor query(CallLogDatabase database) {
        if (groupId != null) {
            return database.getMemberRows(database.getGroupMembers(groupId));
        }
        // Insertion order fixes the list order. Keying by number keeps one row per number.
        Map<String, Object[]> people = new LinkedHashMap<String, Object[]>();
        Cursor contacts = getContext().getContentResolver().query(Phone.CONTENT_URI,
                new String[] { Phone.NUMBER, Phone.DISPLAY_NAME }, null, null, Phone.DISPLAY_NAME);
        // A null contacts cursor skips this loop, leaving only users from presence.
        while (contacts != null && contacts.moveToNext()) {
            // Normalizing merges one number written in different formats. The first contact in
            // name order keeps the row.
            String number = database.normalizeNumber(contacts.getString(0));
            if (!people.containsKey(number)) {
                // _id is the map size at insertion, so ids run 0, 1, 2 and so on without gaps.
                // Presence starts at state 0 with no note.
                people.put(number, new Object[] { people.size(), number, contacts.getString(1), 0, null });
            }
        }
        if (contacts != null) {
            contacts.close();
        }
        Cursor presence = database.getPresence();
        while (presence.moveToNext()) {
            // Presence numbers are used as stored. They join a contact row only when equal to that
            // contact's normalized number.
            Object[] row = people.get(presence.getString(1));
            if (row == null) {
                row = new Object[] { people.size(), presence.getString(1), null, 0, null };
                people.put(presence.getString(1), row);
            }
            // Columns 2 and 3 of the presence cursor overwrite the defaults, including for contact
            // rows.
            row[3] = presence.getInt(2);
            row[4] = presence.getString(3);
        }
        presence.close();
        MatrixCursor result = new MatrixCursor(new String[] { "_id", "number", "name", "presencestate", "presencenote" });
        for (Object[] row : people.values()) {
            result.addRow(row);
        }
        return result;
    }
}
