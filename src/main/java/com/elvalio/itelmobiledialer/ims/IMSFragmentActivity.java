/*
 * Hosts three message pages in a ViewPager: a history fragment, a group-messages fragment and a
 * status fragment, in that order. Tab TextViews and the create and delete buttons route to
 * onClick. onClick restyles the tabs and switches page, or acts on the fragment currently shown.
 * The create button opens IMSPeopleSelectionActivity, and onActivityResult turns the picked
 * numbers into a SendMessageActivity launch. The activity expects a RootActivity parent, and back
 * presses and refreshes are forwarded to it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.calllog.CallLogPagerAdapter;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.NotificationClearer;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;

public class IMSFragmentActivity extends FragmentActivity
{
	private ViewPager viewPager;
	TextView messagesTab, groupMessagesTab, statusTab;
	Button deleteLogButton, createNewButton;
	private android.support.v4.app.FragmentPagerAdapter pagerAdapter;
	ArrayList fragments = new ArrayList();
	ImsHistoryFragment historyFragment = null;
	IMSHistoryFragment groupMessagesFragment = null;
	private ImsStatusFragment statusFragment = null;

	/**
	 * These helpers are static and take the activity as an argument, so other classes in the
	 * package can show or hide the create and delete buttons together.
	 */
	static void showActionButtons(IMSFragmentActivity activity)
	{
		activity.deleteLogButton.setVisibility(View.VISIBLE);
		activity.createNewButton.setVisibility(View.VISIBLE);
	}

	static void hideActionButtons(IMSFragmentActivity activity)
	{
		activity.deleteLogButton.setVisibility(View.GONE);
		activity.createNewButton.setVisibility(View.GONE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ims_main_layout);

		messagesTab = (TextView) findViewById(R.id.messages);
		groupMessagesTab = (TextView) findViewById(R.id.group_messages);
		statusTab = (TextView) findViewById(R.id.status);
		deleteLogButton = (Button) findViewById(R.id.delete_ims_log);
		createNewButton = (Button) findViewById(R.id.create_new_button);

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		historyFragment = new ImsHistoryFragment();
		fragments.add(historyFragment);

		groupMessagesFragment = new IMSHistoryFragment();
		fragments.add(groupMessagesFragment);
		
		statusFragment = new ImsStatusFragment();
		fragments.add(statusFragment);

		// The pager takes fragments in list order, so position 0 is history, 1 is group messages
		// and 2 is status, which onClick relies on.
		pagerAdapter = new CallLogPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		
		// Styles the first tab as selected to match the page shown at start.
		messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
		messagesTab.setTextColor(getResources().getColor(android.R.color.white));

		viewPager.setOnPageChangeListener(new IMSPageChangeListener(this));
	}

	@Override
	protected void onResume()
	{
		// Clears pending notifications every time the screen comes back to the foreground.
		NotificationClearer.getInstance(this).clearNotifications();
		super.onResume();
	}

	public void onClick(View v)
	{
		Log.v("Tab id", ""+v.getId());

		// Each tab case gives the chosen tab its selected background and white text, resets the
		// other two to black text, then moves the pager to that tab's index.
		switch (v.getId())
		{
			case R.id.messages:
				messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
				groupMessagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
				statusTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);

				messagesTab.setTextColor(getResources().getColor(android.R.color.white));
				groupMessagesTab.setTextColor(getResources().getColor(android.R.color.black));
				statusTab.setTextColor(getResources().getColor(android.R.color.black));

				viewPager.setCurrentItem(0);
				break;

			case R.id.group_messages:
				messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
				groupMessagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
				statusTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);

				messagesTab.setTextColor(getResources().getColor(android.R.color.black));
				groupMessagesTab.setTextColor(getResources().getColor(android.R.color.white));
				statusTab.setTextColor(getResources().getColor(android.R.color.black));

				viewPager.setCurrentItem(1);
				break;
				
			case R.id.status:
				messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
				groupMessagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
				statusTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);

				messagesTab.setTextColor(getResources().getColor(android.R.color.black));
				groupMessagesTab.setTextColor(getResources().getColor(android.R.color.black));
				statusTab.setTextColor(getResources().getColor(android.R.color.white));

				viewPager.setCurrentItem(2);
				break;

			case R.id.create_new_button:
				Intent i = new Intent(this, IMSPeopleSelectionActivity.class);
				i.putExtra("showgroupname", true);
				startActivityForResult(i, 1001);
				break;

			// Delete acts only on the current page. History toggles edit mode, group messages
			// enters selection mode, and the status page does nothing.
			case R.id.delete_ims_log:

				int pagerIndex = viewPager.getCurrentItem();
				if (pagerIndex == 0)
				{
					historyFragment.toggleEditMode();
				}
				else
				{
					if (pagerIndex == 1)
					{
						groupMessagesFragment.enterSelectionMode();
					}
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed and handed to the RootActivity parent. Any other key returns false
		// without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			((RootActivity) getParent()).onBackKeyPressed();
			return true;

		}

		return false;
	}
	
	public final void refreshRootActivity()
	{
		((RootActivity)getParent()).refresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 1001 is the request code used by the create button above.
		if (requestCode == 1001)
		{
			// Only OK and CANCELED are handled; any other result code is ignored.
			if (resultCode == Activity.RESULT_OK)
			{
				ArrayList selectedNumbers = data.getStringArrayListExtra("selectednumbers");
				String groupName = data.getStringExtra("groupname");
				Log.d("MobileDialer", "Selected numbers "+selectedNumbers);
				Intent i = new Intent(this, SendMessageActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				
				// A single number opens a plain conversation through the "number" extra. Two or
				// more numbers are sent as an array, with the group name and create_group set.
				if(selectedNumbers.size() == 1)
				{
					i.putExtra("number", (String) selectedNumbers.get(0));
				}
				else
				{
					i.putExtra("selectednumbers", (String[]) selectedNumbers.toArray(new String[selectedNumbers.size()]));
					i.putExtra("groupname", groupName);
					i.putExtra("create_group", true);
					
				}
				
				startActivity(i);
			}
			else
				if (resultCode == Activity.RESULT_CANCELED)
				{
					Toast.makeText(this, R.string.selection_cancelled, Toast.LENGTH_SHORT).show();
				}
		}
		else
		{
			// Other codes go to FragmentActivity, which routes the results of requests started by
			// its fragments back to those fragments.
			super.onActivityResult(requestCode, resultCode, data);
		}

	}
}
