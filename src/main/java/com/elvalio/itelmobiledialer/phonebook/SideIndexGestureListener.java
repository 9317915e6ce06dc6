/*
 * A separate instance for the side index's detector that behaves exactly as
 * ContactsGestureListener.
 */
package com.elvalio.itelmobiledialer.phonebook;

/**
 * The side index's gestures under the contacts page's second detector; they act as
 * ContactsGestureListener's.
 */
final class SideIndexGestureListener extends ContactsGestureListener {

	SideIndexGestureListener(ContactsFragment fragment) {
		super(fragment);
	}
}
