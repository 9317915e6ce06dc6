/*
 * Serves a fixed list of page fragments to a ViewPager by position, using the very list it was
 * given. getItem hands back the stored instance, and FragmentPagerAdapter calls it only for a page
 * its manager does not hold yet.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The phonebook's pages, kept by the host fragment's own fragment manager so that each page can
 * reach the host as its parent.
 */
final class TabPagerAdapter extends FragmentPagerAdapter {

	private final ArrayList<Fragment> fragments;

	TabPagerAdapter(Fragment host, ArrayList<Fragment> fragments) {
		super(host.getChildFragmentManager());
		this.fragments = fragments;
	}

	/**
	 * Runs a new page's add before the page is made visible: support-v4 19.1.0 would start it
	 * unadded, on the loader manager that another page started that way already uses.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		finishUpdate(container);
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
