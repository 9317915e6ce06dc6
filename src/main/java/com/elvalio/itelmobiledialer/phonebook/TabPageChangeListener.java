/*
 * Restyles every tab whenever the pager settles on a page, so that only one tab looks selected.
 * The page position indexes into a tab array. That array holds three tabs or two, depending on
 * whether the subscribed numbers tab is visible.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/**
 * Marks the tab of the page shown: its selected background and white text; the other tabs get
 * their plain background and black text. Without the subscribed numbers tab the favourites tab
 * is the second page.
 */
final class TabPageChangeListener implements ViewPager.OnPageChangeListener {

	private final PhoneBookFragment fragment;

	TabPageChangeListener(PhoneBookFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageSelected(int position) {
		// Example: with the subscribed tab hidden, position 1 is favouritesTab, the last entry, so
		// it gets the right-hand selected background.
		TextView[] tabs = fragment.subscribedNumbersTab.getVisibility() == View.VISIBLE
				? new TextView[] { fragment.allTab, fragment.subscribedNumbersTab, fragment.favouritesTab }
				: new TextView[] { fragment.allTab, fragment.favouritesTab };
		for (int i = 0; i < tabs.length; i++) {
			boolean selected = i == position;
			int background;
			// The first tab takes the left shape and the last the right one; only a three-tab
			// array has a middle tab.
			if (i == 0) {
				background = selected ? R.drawable.viewpager_tab_background_left_selected : R.drawable.viewpager_tab_background_left;
			} else if (i == tabs.length - 1) {
				background = selected ? R.drawable.viewpager_tab_background_right_selected : R.drawable.viewpager_tab_background_right;
			} else {
				background = selected ? R.drawable.viewpager_tab_background_middle_selected : R.drawable.viewpager_tab_background_middle;
			}
			tabs[i].setBackgroundResource(background);
			tabs[i].setTextColor(fragment.getResources().getColor(selected ? R.color.white : R.color.black));
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
