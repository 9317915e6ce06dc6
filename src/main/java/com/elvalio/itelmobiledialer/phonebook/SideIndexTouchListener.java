/*
 * Feeds every touch on the side index to the contacts page's gesture detector and consumes it.
 * Before doing so it notes the touch position in ContactsFragment's static fields.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the side index: notes where the finger is and hands the touch to the gesture
 * detector; the letter shown over the list goes away when the finger lifts.
 */
final class SideIndexTouchListener implements View.OnTouchListener {

	private final ContactsFragment fragment;

	SideIndexTouchListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The position is stored before the detector runs, so its callbacks find this event's
		// position there.
		ContactsFragment.touchX = event.getX();
		ContactsFragment.touchY = event.getY();
		fragment.gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			fragment.scrollText.setVisibility(View.INVISIBLE);
		}
		// Returning true, even for ACTION_DOWN, keeps the rest of the gesture coming to this view.
		return true;
	}
}
