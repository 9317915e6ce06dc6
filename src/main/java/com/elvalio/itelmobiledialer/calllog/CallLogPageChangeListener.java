/*
 * Keeps the three tab labels of the call log pager in step with the selected page and ends edit
 * mode in the activity's fragments as the pager moves. onPageSelected gives the selected tab its
 * selected background and white text, and gives the other two tabs plain backgrounds and black
 * text. onPageScrollStateChanged calls exitEditMode on the activity's fragments; in the fragments
 * shown, that call does nothing when they are not in edit mode. It reads the tabs and fragments as
 * fields of the CallLogActivity passed to the constructor.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.view.ViewPager;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class CallLogPageChangeListener implements ViewPager.OnPageChangeListener {
	final CallLogActivity activity;
	
	CallLogPageChangeListener(CallLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageSelected(int position) {
		// Positions 0, 1 and 2 map to the left, middle and right tabs; any other position changes
		// nothing.
		switch(position) {
			case 0: {
				activity.tabLeft.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
				activity.tabMiddle.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
				activity.tabRight.setBackgroundResource(R.drawable.viewpager_tab_background_right);
				activity.tabLeft.setTextColor(activity.getResources().getColor(R.color.white));
				activity.tabMiddle.setTextColor(activity.getResources().getColor(R.color.black));
				activity.tabRight.setTextColor(activity.getResources().getColor(R.color.black));
				
				break;
			}
			
			case 1: {
				activity.tabLeft.setBackgroundResource(R.drawable.viewpager_tab_background_left);
				activity.tabMiddle.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
				activity.tabRight.setBackgroundResource(R.drawable.viewpager_tab_background_right);
				activity.tabLeft.setTextColor(activity.getResources().getColor(R.color.black));
				activity.tabMiddle.setTextColor(activity.getResources().getColor(R.color.white));
				activity.tabRight.setTextColor(activity.getResources().getColor(R.color.black));
				
				break;
			}
			
			case 2: {
				activity.tabLeft.setBackgroundResource(R.drawable.viewpager_tab_background_left);
				activity.tabMiddle.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
				activity.tabRight.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
				activity.tabLeft.setTextColor(activity.getResources().getColor(R.color.black));
				activity.tabMiddle.setTextColor(activity.getResources().getColor(R.color.black));
				activity.tabRight.setTextColor(activity.getResources().getColor(R.color.white));
				
				break;
			}
		}		
	}
	

	@Override
	public final void onPageScrolled(int position, float off, int offPixels) {}
	

	@Override
	public final void onPageScrollStateChanged(int state) {
		// When the pager comes to rest, the summary fragment leaves edit mode if it exists;
		// otherwise the call log fragment does. Dragging and settling reset the call log fragment
		// and the other fragment respectively.
		switch(state) {
			case ViewPager.SCROLL_STATE_IDLE: {
				// summaryFragment may be null, and the null check picks which fragment is reset.
				if(activity.summaryFragment != null) {
					activity.summaryFragment.exitEditMode();
				} else {
					activity.callLogFragment.exitEditMode();
				}
				
				break;
			}
			
			case ViewPager.SCROLL_STATE_DRAGGING: {
				activity.callLogFragment.exitEditMode();
				break;
			}
			
			case ViewPager.SCROLL_STATE_SETTLING: {
				// otherFragment is dereferenced without a check, so it must exist before the pager
				// starts settling.
				activity.otherFragment.exitEditMode();
				break;
			}
		}
	}
}
