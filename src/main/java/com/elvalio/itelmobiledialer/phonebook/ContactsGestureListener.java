/*
 * Each gesture step writes the finger position into static ContactsFragment fields and then calls
 * scrollToSection. onDown sets touchStartX and touchStartY, while onScroll sets touchX and touchY.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures on the side index: a touch jumps to the section under the finger, and so does each
 * step of a drag along the index.
 */
class ContactsGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final ContactsFragment fragment;

	ContactsGestureListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		ContactsFragment.touchStartX = event.getX();
		ContactsFragment.touchStartY = event.getY();
		fragment.scrollToSection();
		// Returning true claims the gesture, so the detector goes on to report the scroll steps.
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent start, MotionEvent current, float distanceX, float distanceY) {
		ContactsFragment.touchX = current.getX();
		ContactsFragment.touchY = current.getY();
		fragment.scrollToSection();
		return true;
	}
}
