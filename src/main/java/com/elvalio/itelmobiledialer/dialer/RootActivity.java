/*
 * Tab host activity. onCreate adds five tabs by class name, each with an inflated TextView
 * indicator tagged with the tab's key. Child tabs send the back key to onBackKeyPressed, and
 * dialNumber switches to tab 0 and broadcasts startcall. refresh rewrites the messages tab label
 * from CallLogDatabase's unread count on every resume. onResume and onUserLeaveHint report
 * foreground and leaving to AppUtils.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.AppUtils;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/**
 * The main screen: five tabs, each an activity (dial pad, call log, phonebook, messages, more).
 */
@SuppressWarnings("deprecation")
public class RootActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root);
        // The order fixes the indexes: the dialer must be tab 0, which dialNumber and
        // onBackKeyPressed switch to.
        addTab("dialer", R.string.tab_dialer, "com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI");
        addTab("calllog", R.string.tab_call_log, "com.elvalio.itelmobiledialer.calllog.CallLogActivity");
        addTab("phonebook", R.string.tab_phonebook, "com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity");
        addTab("messages", R.string.tab_messages, "com.elvalio.itelmobiledialer.ims.IMSFragmentActivity");
        addTab("more", R.string.tab_more, "com.elvalio.itelmobiledialer.dialer.MorePageActivity");
    }

    private void addTab(String tag, int label, String activity) {
        TabHost host = getTabHost();
        // The class is given by name, so a misspelt or moved class shows up only when its tab is
        // launched.
        Intent intent = new Intent().setClassName(this, activity);
        // A view of our own, so that refresh() can change the label.
        TextView indicator = (TextView) getLayoutInflater().inflate(R.layout.tab_indicator, getTabWidget(), false);
        indicator.setText(label);
        // The tag lets refresh find this label again with findViewWithTag.
        indicator.setTag(tag);
        host.addTab(host.newTabSpec(tag).setIndicator(indicator).setContent(intent));
    }

    /** Shows the dial pad with the number and calls it. */
    public void dialNumber(String number) {
        // Switching first makes the dial pad the current activity, so getCurrentActivity returns
        // it below.
        getTabHost().setCurrentTab(0);
        Activity current = getCurrentActivity();
        if (current instanceof ITelMobileDialerGUI) {
            ((ITelMobileDialerGUI) current).setNumber(number);
        }
        // Broadcast even when the number could not be put on the pad.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(DialerService.GUI_ACTION).putExtra("startcall", number));
    }

    /** Back on a tab goes to the dial pad; back on the dial pad leaves the app. */
    public void onBackKeyPressed() {
        if (getTabHost().getCurrentTab() != 0) {
            getTabHost().setCurrentTab(0);
        } else {
            // Moves the whole task to the background instead of finishing it, so the tabs keep
            // their state.
            moveTaskToBack(true);
        }
    }

    /**
     * Same path as the back key, for callers outside the tabs.
     */
    public void handleBackPressed() {
        onBackKeyPressed();
    }

    @Override
    public void onBackPressed() {
        onBackKeyPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.appResumed();
        refresh();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Called when the user leaves by choice, as with the home key, so AppUtils hears of the
        // leave before the pause.
        AppUtils.appLeft();
    }

    /** After the message history changed: the messages tab shows the unread count again. */
    public void refresh() {
        // No unread messages give the plain label; 4 give the tab_messages_unread label with 4.
        int unread = CallLogDatabase.getInstance(this).getUnreadCount();
        // Finds the indicator tagged "messages" in addTab.
        TextView label = (TextView) getTabHost().findViewWithTag("messages");
        label.setText(unread == 0 ? getString(R.string.tab_messages) : getString(R.string.tab_messages_unread, unread));
    }
}
