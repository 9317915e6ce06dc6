/*
 * Adds nothing to ScrollStateListener. The photo lists build this type so that their adapters
 * rebind when a fling ends.
 */
package com.elvalio.itelmobiledialer.util;

import android.widget.BaseAdapter;

/**
 * The scroll-state listener of the lists that show contact photos (message history, invites).
 */
public class ContactImageScrollListener extends ScrollStateListener {

    public ContactImageScrollListener(BaseAdapter adapter) {
        super(adapter);
    }
}
