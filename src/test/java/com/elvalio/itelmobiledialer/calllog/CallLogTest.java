/*
 * Robolectric tests for the call-log tab. Each test seeds the call-log table through
 * DatabaseHelper, opens the tab through AppHost and waits until the fragments' cursors have
 * loaded. It then drives tab buttons, list rows, delete mode and context menus, and checks both
 * the rows on screen and the number of rows left in the table. Setup installs a contacts stub
 * holding one contact with a small PNG photo, so rows for that number show a name and a picture.
 * Row helpers read holders from the tags of laid-out list children, so tests call rows() before
 * row().
 */
package com.elvalio.itelmobiledialer.calllog;

import static com.elvalio.itelmobiledialer.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.AppHost;
import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.List;

import contacts.ContactsProviderStub;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    /**
     * Milliseconds in a day (24 × 60 × 60 × 1000 = 86,400,000), used to date a call into
     * yesterday.
     */
    static final long DAY = 86400000L;
    AppHost host;
    RootActivity root;
    DatabaseHelper db;
    /**
     * Captured once per test instance so every inserted timestamp shares one reference; calls at
     * now and now - 1000 both fall under "Today".
     */
    long now = System.currentTimeMillis();

    @Before
    public void start() throws Exception {
        host = new AppHost();
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // A 4×4 bitmap compressed to PNG bytes gives the contact a real photo, so its rows are
        // expected to show something other than the no-image drawable.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        // Alice gets one phone number and no email addresses; her number 5550101 is the one open()
        // logs twice.
        ContactsProviderStub.install().addContact("Alice", new String[] { "5550101" }, new String[0], false, photo.toByteArray());
        root = host.launch();
        // Fetched after launch because getInstance takes the running activity as its context.
        db = DatabaseHelper.getInstance(root);
    }

    @After
    public void stop() {
        host.close();
    }

    /** Three calls: Alice out 65 s now, 5550202 missed, Alice callthrough 65 s yesterday. */
    CallLogActivity open() {
        // Arguments are number, duration in seconds, type and time; 65 s is expected to render as
        // "01:05" for the outgoing row.
        db.insertCallLog("5550101", 65, 0, now);
        db.insertCallLog("5550202", 0, 2, now - 1000);
        db.insertCallLog("5550101", 65, 3, now - DAY);
        return openTab();
    }

    CallLogActivity openTab() {
        CallLogActivity activity = host.showTab(root, CallLogActivity.class);
        // Both the summary and the call-log fragment must have cursors because tests read either
        // one; tests that use the missed-calls fragment wait for its cursor themselves after
        // switching tabs.
        waitFor(() -> activity.summaryFragment.cursor != null && activity.callLogFragment.cursor != null);
        return activity;
    }

    int calls() {
        // A limit of 100 is above any row count these tests create, so the count is the whole
        // table.
        Cursor cursor = db.getCallLogs(100);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    static CallLogItemHolder row(CallLogFragment fragment, int i) {
        // getChildAt indexes laid-out children, not adapter positions, so this is only valid after
        // layout and while the row is on screen.
        return (CallLogItemHolder) fragment.listView.getChildAt(i).getTag();
    }

    static int rows(ListView list) {
        // An always-true condition still gives the list a pass through waitFor before the adapter
        // count is read, which is why tests call this before row().
        waitFor(() -> true);
        return list.getAdapter().getCount();
    }

    @Test
    public void tabsShowSummaryCallLogAndMissedCalls() {
        CallLogActivity activity = open();
        // The summary groups calls by number, so three calls from two numbers give two rows.
        assertEquals(2, rows(activity.summaryFragment.listView));
        assertEquals(3, rows(activity.callLogFragment.listView));
        activity.tabRight.performClick();
        waitFor(() -> activity.otherFragment.cursor != null);
        // Only the type 2 call from 5550202 appears under the right tab.
        assertEquals(1, rows(activity.otherFragment.listView));
        assertEquals("5550202", row(activity.otherFragment, 0).nameText.getText().toString());
        // The selected tab's text is expected white and the others black.
        assertEquals(root.getResources().getColor(R.color.white), activity.tabRight.getCurrentTextColor());
        assertEquals(root.getResources().getColor(R.color.black), activity.tabLeft.getCurrentTextColor());
    }

    @Test
    public void rowsShowDayNameContactPhotoAndDuration() {
        CallLogFragment log = open().callLogFragment;
        rows(log.listView);
        // Rows come newest first: Alice at now, 5550202 at now - 1000, Alice at now - DAY.
        CallLogItemHolder alice = row(log, 0), unknown = row(log, 1), yesterday = row(log, 2);
        assertEquals("Today", alice.headerText.getText().toString());
        // The second row is on the same day as the first, so its day header is hidden; a header
        // shows only on the first row of each day.
        assertEquals(View.GONE, unknown.headerLayout.getVisibility());
        assertEquals("Yesterday", yesterday.headerText.getText().toString());
        assertEquals("Alice", alice.nameText.getText().toString());
        assertEquals("5550101", alice.numberText.getText().toString());
        assertEquals("5550202", unknown.nameText.getText().toString());
        // For a number with no contact the name slot shows the number and the number slot shows
        // "Unknown".
        assertEquals("Unknown", unknown.numberText.getText().toString());
        assertEquals("01:05", alice.durationText.getText().toString());
        // The same 65 s shows as "2 min" on the type 3 row, against "01:05" on the type 0 row.
        assertEquals("2 min", yesterday.durationText.getText().toString());
        assertEquals(R.drawable.pic_phonebook_no_image, shadowOf(unknown.contactImage.getDrawable()).getCreatedFromResId());
        assertNotEquals(R.drawable.pic_phonebook_no_image, shadowOf(alice.contactImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pagingStopsWhenALoadAddsNoRows() {
        // Sixty type 1 calls, one second apart, with durations 0 to 59 and distinct numbers.
        for (int i = 0; i < 60; i++) {
            db.insertCallLog("555" + i, i, 1, now - i * 1000);
        }
        CallLogFragment log = openTab().callLogFragment;
        // The first load fills one page of 50 rows.
        assertEquals(50, rows(log.listView));
        log.listView.setSelection(49);
        // Selecting the last loaded row triggers the next load, which brings in the remaining 10.
        waitFor(() -> log.listView.getAdapter().getCount() == 60);
        log.listView.setSelection(59);
        waitFor(() -> log.atEnd);
        // Three passes: the first page, the page with the last 10 rows, and a final load that adds
        // nothing and sets atEnd.
        assertEquals(3, log.loaderPass);
    }

    @Test
    public void tappingARowDialsItsNumber() {
        // Listening starts before the tab opens so no dial request sent afterwards is missed.
        List<Intent> dialled = host.listen(DialerService.GUI_ACTION);
        CallLogActivity activity = open();
        rows(activity.callLogFragment.listView);
        // Row 1 is the missed call from 5550202; a click outside edit mode sends its number under
        // "startcall".
        row(activity.callLogFragment, 1).logItem.performClick();
        waitFor(() -> !dialled.isEmpty());
        assertEquals("5550202", dialled.get(0).getStringExtra("startcall"));
    }

    @Test
    public void deleteCheckedRowsAndByContextMenu() {
        CallLogActivity activity = open();
        CallLogFragment log = activity.callLogFragment;
        // The middle tab shows the full call log; the delete button then switches its fragment
        // into edit mode.
        activity.tabMiddle.performClick();
        activity.findViewById(R.id.delete_call_log).performClick();
        assertTrue(log.editMode);
        rows(log.listView);
        // In edit mode a row click toggles its checkbox instead of dialling.
        row(log, 0).logItem.performClick();
        assertTrue(row(log, 0).checkBox.isChecked());
        // The action button deletes the checked rows and leaves edit mode.
        log.getView().findViewById(R.id.take_action).performClick();
        assertFalse(log.editMode);
        waitFor(() -> log.listView.getAdapter().getCount() == 2);
        assertEquals("5550202", row(log, 0).nameText.getText().toString());

        // A long press opens the row's context menu, and deleteByMenu picks its first item.
        deleteByMenu(row(log, 0).logItem);
        waitFor(() -> log.listView.getAdapter().getCount() == 1);
        // Only Alice's call from yesterday is left in the table.
        assertEquals(1, calls());
    }

    static SummaryItemHolder summaryRow(SummaryFragment fragment, int i) {
        return (SummaryItemHolder) fragment.listView.getChildAt(i).getTag();
    }

    static void deleteByMenu(View row) {
        row.performLongClick();
        // Item 0 of the latest alert dialog is the delete entry in every test that uses this.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void deletingASummaryRowDeletesAllItsNumbersCalls() {
        // Two more missed calls make three for 5550202, so deleting a summary row can be told
        // apart from deleting one call.
        db.insertCallLog("5550202", 0, 2, now - 2000);
        db.insertCallLog("5550202", 0, 2, now - 3000);
        CallLogActivity activity = open();
        SummaryFragment summary = activity.summaryFragment;
        CallLogFragment log = activity.callLogFragment;
        rows(summary.listView);
        // Summary row 0 is Alice, the number with the newest call; deleting it removes both her
        // calls and leaves the three from 5550202.
        deleteByMenu(summaryRow(summary, 0).logItem);
        waitFor(() -> summary.listView.getAdapter().getCount() == 1);
        assertEquals(3, rows(log.listView));

        // The call log's own menu deletes only the call.
        activity.tabMiddle.performClick();
        // Deleting from the call log's menu removes one of the three calls from 5550202, so two
        // remain.
        deleteByMenu(row(log, 0).logItem);
        waitFor(() -> log.listView.getAdapter().getCount() == 2);

        activity.tabLeft.performClick();
        activity.findViewById(R.id.delete_call_log).performClick();
        rows(summary.listView);
        // Checks the only summary row left; deleting it empties both the summary and the call log.
        summaryRow(summary, 0).logItem.performClick();
        summary.getView().findViewById(R.id.take_action).performClick();
        waitFor(() -> summary.listView.getAdapter().getCount() == 0);
        assertEquals(0, rows(log.listView));
    }

    @Test
    public void selectAllDeletesTheCallLogAfterARotation() {
        CallLogActivity before = open();
        before.tabMiddle.performClick();
        waitFor(() -> before.otherFragment.cursor != null);
        // Rotation recreates the activity, so the old instance's fragments are stale and the test
        // reads everything from the returned one.
        CallLogActivity activity = host.rotateTab(root, before);
        waitFor(() -> activity.callLogFragment.cursor != null);
        CallLogFragment log = activity.callLogFragment;
        activity.findViewById(R.id.delete_call_log).performClick();
        // Select all checks every row in the call-log fragment, so the action button deletes the
        // whole table.
        log.selectAllBox.performClick();
        log.getView().findViewById(R.id.take_action).performClick();
        waitFor(() -> log.listView.getAdapter().getCount() == 0);
        assertEquals(0, calls());
    }

    @Test
    public void deletingWithNothingCheckedDeletesNothing() {
        CallLogActivity activity = open();
        activity.tabMiddle.performClick();
        activity.findViewById(R.id.delete_call_log).performClick();
        // Pressing the action button with no row checked must leave all three calls in place.
        activity.callLogFragment.getView().findViewById(R.id.take_action).performClick();
        assertEquals(3, calls());
    }

    @Test
    public void selectAllDeletesEverySummary() {
        CallLogActivity activity = open();
        SummaryFragment summary = activity.summaryFragment;
        activity.findViewById(R.id.delete_call_log).performClick();
        summary.selectAllBox.performClick();
        rows(summary.listView);
        // Row 1 being checked shows select all reaches rows other than the first.
        assertTrue(summaryRow(summary, 1).checkBox.isChecked());
        summary.getView().findViewById(R.id.take_action).performClick();
        waitFor(() -> summary.listView.getAdapter().getCount() == 0);
        assertEquals(0, calls());
    }

    @Test
    public void selectAllOnMissedCallsDeletesOnlyThem() {
        CallLogActivity activity = open();
        activity.tabRight.performClick();
        CallLogFragment missed = activity.otherFragment;
        waitFor(() -> missed.cursor != null);
        activity.findViewById(R.id.delete_call_log).performClick();
        missed.selectAllBox.performClick();
        missed.getView().findViewById(R.id.take_action).performClick();
        waitFor(() -> missed.listView.getAdapter().getCount() == 0);
        // Only the missed call is deleted; Alice's two calls remain.
        assertEquals(2, calls());
    }
}
