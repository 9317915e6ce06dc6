/*
 * Serves pages straight from the activity's list.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One pager page a fragment, in the order of the list.
 */
public class CallLogPagerAdapter extends FragmentPagerAdapter {
	/**
	 * The activity's own list, so getItem and getCount follow its add order.
	 */
	private final ArrayList fragments;

	public CallLogPagerAdapter(FragmentManager fragmentManager, ArrayList fragments) {
		super(fragmentManager);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Called only when the fragment manager has no fragment under the page's tag.
		return (Fragment) fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
