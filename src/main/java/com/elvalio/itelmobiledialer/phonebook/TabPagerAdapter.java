package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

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

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
