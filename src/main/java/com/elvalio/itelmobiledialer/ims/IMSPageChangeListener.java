/*
 * Keeps the three tabs of IMSFragmentActivity in step with its ViewPager and ends selection modes
 * when pages move. The tab of the selected page gets its "selected" background and white text,
 * while the other two get plain backgrounds and black text. The action buttons are shown on the
 * first two pages and hidden on the third.
 */
package com.elvalio.itelmobiledialer.ims;

import android.support.v4.view.ViewPager;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class IMSPageChangeListener implements ViewPager.OnPageChangeListener {
	final IMSFragmentActivity activity;

	IMSPageChangeListener(IMSFragmentActivity imsFragmentActivity) {
		this.activity = imsFragmentActivity;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		// When a drag starts, exitEditMode is called on historyFragment; when the pager settles to
		// idle, groupMessagesFragment leaves selection mode.
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:
			this.activity.groupMessagesFragment.exitSelectionMode();
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			this.activity.historyFragment.exitEditMode();
			break;
		default:
			break;

		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public final void onPageSelected(int position) {

		// Page 0 is the messages tab, page 1 the group messages tab and page 2 the status tab; any
		// other position changes nothing.
		switch (position) {
		case 0:
			this.activity.messagesTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
			this.activity.groupMessagesTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
			this.activity.statusTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_right);

			this.activity.messagesTab.setTextColor(this.activity.getResources()
					.getColor(android.R.color.white));
			this.activity.groupMessagesTab.setTextColor(this.activity.getResources()
					.getColor(android.R.color.black));
			this.activity.statusTab.setTextColor(this.activity.getResources()
					.getColor(android.R.color.black));

			IMSFragmentActivity.showActionButtons(this.activity);
			break;

		case 1:
			this.activity.messagesTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_left);
			this.activity.groupMessagesTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
			this.activity.statusTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_right);

			this.activity.messagesTab.setTextColor(this.activity.getResources()
					.getColor(android.R.color.black));
			this.activity.groupMessagesTab.setTextColor(this.activity.getResources()
					.getColor(android.R.color.white));
			this.activity.statusTab.setTextColor(this.activity.getResources()
					.getColor(android.R.color.black));

			IMSFragmentActivity.showActionButtons(this.activity);
			break;
		// The status page is the only one that hides the action buttons.
		case 2:
			this.activity.messagesTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_left);
			this.activity.groupMessagesTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
			this.activity.statusTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
			this.activity.messagesTab.setTextColor(this.activity.getResources()
					.getColor(android.R.color.black));
			this.activity.groupMessagesTab.setTextColor(this.activity.getResources()
					.getColor(android.R.color.black));
			this.activity.statusTab.setTextColor(this.activity.getResources().getColor(
					android.R.color.white));

			IMSFragmentActivity.hideActionButtons(this.activity);
			break;
		default:
			break;

		}
	}
}
