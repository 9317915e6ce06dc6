/*
 * Holds one application-wide set of subscriber numbers, replaced whole by setSubscribers, and
 * checks a contact against it. getNumbers reads a contact's phone numbers from the contacts
 * provider as digits only, and isFreeCallContact tests each of them against the set. Subscribers
 * must therefore be stored as digit-only strings for any match.
 */
package com.elvalio.itelmobiledialer.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The numbers the softswitch reports as its subscribers, and which phone contacts have one of
 * them: calls to those are free.
 */
public class ContactStore {

    private static ContactStore instance;

    private final Context context;
    /**
     * The synchronized wrapper locks on itself, so the blocks below use the same lock to make
     * their several steps one step.
     */
    private final Set<String> subscribers = Collections.synchronizedSet(new HashSet<String>());

    private ContactStore(Context context) {
        this.context = context;
    }

    public static synchronized ContactStore getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the singleton keeps no activity alive.
            instance = new ContactStore(context.getApplicationContext());
        }
        return instance;
    }

    /** Replaces the subscribers with the softswitch's latest answer. */
    public void setSubscribers(List<String> numbers) {
        // Clear and refill under one lock, so a reader never sees the set half filled.
        synchronized (subscribers) {
            subscribers.clear();
            subscribers.addAll(numbers);
        }
    }

    /** The subscribers' numbers, sorted. */
    public ArrayList<String> getSubscribers() {
        ArrayList<String> numbers;
        synchronized (subscribers) {
            // Copied under the lock and sorted outside it, so sorting never holds up writers.
            numbers = new ArrayList<String>(subscribers);
        }
        Collections.sort(numbers);
        return numbers;
    }

    /** The digits of each phone number of the contact with this lookup key. */
    public ArrayList<String> getNumbers(String lookupKey) {
        ArrayList<String> numbers = new ArrayList<String>();
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
                Phone.LOOKUP_KEY + " = ?", new String[] { lookupKey }, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Drops every non-digit: "+1 (555) 010" becomes "1555010", the form the subscriber
                // set is compared in.
                numbers.add(cursor.getString(0).replaceAll("\\D", ""));
            }
            cursor.close();
        }
        return numbers;
    }

    /** Whether one of the contact's numbers is a subscriber. */
    public boolean isFreeCallContact(String lookupKey) {
        // Runs a provider query on each call and stops at the first number found in the set; a
        // contact with no numbers gives false.
        for (String number : getNumbers(lookupKey)) {
            if (subscribers.contains(number)) {
                return true;
            }
        }
        return false;
    }
}
