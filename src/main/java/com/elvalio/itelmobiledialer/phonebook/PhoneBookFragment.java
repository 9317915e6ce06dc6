/*
 * Hosts the phonebook as a ViewPager with a tab bar: contacts first, subscribed numbers only when
 * IM is enabled, and favourites last. The fragment is the click listener for all three tabs and
 * switches pages on taps. Rows call it as their OnContactClickedListener, and in the two-pane
 * layout it clears the selection on the page the tap did not come from.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;

public class PhoneBookFragment extends Fragment implements View.OnClickListener, OnContactClickedListener {
	
	private TabPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	TextView allTab, subscribedNumbersTab, favouritesTab;
	View rootView;
	
	private ContactsFragment contactsFragment;
	private SubscribedNumbersFragment subscribedNumbersFragment;
	private FavoritesFragment favouritesFragment;
	
	
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the container adds the view itself.
		rootView = inflater.inflate(R.layout.phonebook_main, container, false);
		// Find the view pager
		viewPager = (ViewPager)rootView.findViewById(R.id.viewPager);

		// The subscribed numbers page is only part of the list when IM is enabled.
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

		// firstly initialise all fragments
		contactsFragment = new ContactsFragment();
		favouritesFragment = new FavoritesFragment();

		// Let's have getters for tabbar UIs
		allTab = (TextView)rootView.findViewById(R.id.all_tab);
		subscribedNumbersTab = (TextView)rootView
				.findViewById(R.id.subscribed_numbers_tab);
		favouritesTab = (TextView)rootView.findViewById(R.id.favourites_tab);

		// The order of the list sets the page indexes: contacts at 0 and favourites last.
		fragmentList.add(contactsFragment);

		if (SIPProvider.getConfiguration().IM) {
			subscribedNumbersFragment = new SubscribedNumbersFragment();
			fragmentList.add(subscribedNumbersFragment);
		} else {
			// Only the tab is hidden; its click listener is still set below.
			subscribedNumbersTab.setVisibility(View.GONE);
		}

		fragmentList.add(favouritesFragment);

		pagerAdapter = new TabPagerAdapter(this, fragmentList);

		viewPager.setAdapter(pagerAdapter);

		// Let's attach on Click Listener now to tab bar UIs. Note that we are
		// using the same instance for all 3 tabs ;)
		viewPager.setCurrentItem(0);
		allTab.setOnClickListener(this);
		subscribedNumbersTab.setOnClickListener(this);
		favouritesTab.setOnClickListener(this);


		// Page 0 is current at start, so the all tab begins with the selected background and white
		// text.
		allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
		allTab.setTextColor(getResources().getColor(R.color.white));

		viewPager.setOnPageChangeListener(new TabPageChangeListener(this));

		return rootView;
	
	}


	@Override
	public void onClick(final View v) {
		Log.v("Tab id", "" + v.getId());

		// The tab ids map to the fixed indexes 0, 1 and 2.
		switch (v.getId()) {
			case R.id.all_tab: {
				viewPager.setCurrentItem(0);
				break;
			}

			case R.id.subscribed_numbers_tab: {
				viewPager.setCurrentItem(1);
				break;
			}

			case R.id.favourites_tab: {
				viewPager.setCurrentItem(2);
				break;
			}
		}

	}


	@Override
	public final void onTabRequested(final int page) {
		// Clearing matters only in the two-pane layout, where rows stay checked beside the
		// details.
		boolean viewFragPresent =
					(getActivity()
							.getSupportFragmentManager().findFragmentById(
									R.id.showdetails_fragment) != null);
			
			if (viewFragPresent) {
				
				// Page 1 is a contacts-row tap, so favourites are cleared. Favourites are found at
				// getCount() - 1 because that page is always last, with or without the subscribed
				// numbers page.
				if (page == 1) {
					Log.d("PhoneBookTab", "From Contact View");
					 ((FavoritesFragment)pagerAdapter
					 		.instantiateItem(viewPager, pagerAdapter.getCount() - 1)).clearSelection();
				}
				
				else if (page == 2) {
					
					// Page 2 is a favourites-row tap, so contacts, which are always at index 0,
					// are cleared.
					Log.d("PhoneBookTab", "From Show Fav");
					((ContactsFragment)pagerAdapter
					 		.instantiateItem(viewPager, 0)).clearSelection();
				}			
				
				
			}
	}
}
