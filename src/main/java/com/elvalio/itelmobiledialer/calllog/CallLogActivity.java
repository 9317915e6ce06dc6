/*
 * Hosts the call log as three pager pages behind three text tabs. The page order set in onCreate
 * is shared by three things: the fragments list, the pager adapter and the index switches in
 * onClick. The three fragment fields let the delete button reach whichever page is shown. The page
 * listener built here takes care of the tab highlight when the page changes.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;

/**
 * The call-log tab: three pages, summary, call log and missed calls, behind three tabs. The delete
 * button toggles edit mode on the page shown.
 */
public class CallLogActivity extends FragmentActivity {
	private ViewPager viewPager;
	TextView tabLeft, tabMiddle, tabRight;
	/**
	 * Raw list shared with the pager adapter, not copied, so its order is the page order.
	 */
	ArrayList fragments = new ArrayList();
	SummaryFragment summaryFragment = null;
	CallLogFragment callLogFragment = null;
	CallLogFragment otherFragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllog_tabs);

		tabLeft = (TextView) findViewById(R.id.tab_summary);
		tabMiddle = (TextView) findViewById(R.id.tab_call_log);
		tabRight = (TextView) findViewById(R.id.tab_missed_calls);
		viewPager = (ViewPager) findViewById(R.id.calllog_pager);

		// Add order fixes the page indexes: 0 summary, 1 call log, 2 missed calls (type 2 only).
		summaryFragment = (SummaryFragment) page(new SummaryFragment());
		callLogFragment = (CallLogFragment) page(new CallLogFragment());

		otherFragment = new CallLogFragment();
		Bundle args = new Bundle();
		args.putInt("type", 2);
		otherFragment.setArguments(args);
		// Reassigned because page() may return a restored fragment instead of the new one; the
		// arguments then belong to the discarded one.
		otherFragment = (CallLogFragment) page(otherFragment);

		// The adapter is set only after all three pages are in the list.
		viewPager.setAdapter(new CallLogPagerAdapter(getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(new CallLogPageChangeListener(this));

		// The summary tab starts highlighted to match the first page.
		tabLeft.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
		tabLeft.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Adds the next page: after a rotation the one the fragment manager restored under the pager's
	 * tag for it (the pager shows that one), else the fragment given.
	 */
	private Fragment page(Fragment fragment) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". The
		// current list size is the position the next page will get: on the third call the size is
		// 2.
		Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.calllog_pager + ":" + fragments.size());
		fragments.add(restored != null ? restored : fragment);
		// Returns the restored or the given fragment, whichever was added.
		return (Fragment) fragments.get(fragments.size() - 1);
	}

	/** A tab shows its page (the page listener then marks the tab); delete toggles edit mode. */
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.tab_summary:
				viewPager.setCurrentItem(0);
				break;

			case R.id.tab_call_log:
				viewPager.setCurrentItem(1);
				break;

			case R.id.tab_missed_calls:
				viewPager.setCurrentItem(2);
				break;

			case R.id.delete_call_log:
				// Any page past 1 goes to the missed-calls fragment.
				int page = viewPager.getCurrentItem();
				if(page == 0) {
					summaryFragment.toggleEditMode();
				} else if(page == 1) {
					callLogFragment.toggleEditMode();
				} else {
					otherFragment.toggleEditMode();
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			((RootActivity) getParent()).onBackKeyPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
