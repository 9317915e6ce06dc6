/*
 * Robolectric tests that drive the messages tab end to end. Each test gets a fresh AppHost,
 * usually seeds the call-log database directly, and then calls open(), which launches the root
 * activity, shows the tab and waits until both the history page and the group page have loaded
 * their cursors. Rows are read through each list's adapter rather than from on-screen children,
 * and the helpers wait until the adapter holds the position asked for. SipUser peers exchange real
 * SIP traffic with the app to exercise notifications, status publishing and incoming presence.
 * stored() counts the database rows behind the history page, which shows what a delete actually
 * removed.
 */
package com.elvalio.itelmobiledialer.ims;

import static com.elvalio.itelmobiledialer.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.AppHost;
import com.elvalio.itelmobiledialer.SipUser;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.SipMessage;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {

    /**
     * Rebuilt before each test and closed after it; host owns the application, the launch and tab
     * helpers and the fake softswitch used below.
     */
    AppHost host;
    RootActivity root;
    IMSFragmentActivity tab;
    CallLogDatabase db;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        // The instance the tests write to directly when seeding conversations, presence and
        // groups.
        db = CallLogDatabase.getInstance(host.app);
    }

    @After
    public void stop() {
        host.close();
    }

    void open() {
        root = host.launch();
        tab = host.showTab(root, IMSFragmentActivity.class);
        // Both cursors must be non-null before any assertion reads the one-to-one history list or
        // the group list.
        waitFor(() -> tab.historyFragment.cursor != null && tab.groupMessagesFragment.cursor != null);
    }

    /**
     * Seeds two one-to-one conversations and one group g1 with members 1002 and 1003. 1003 has a
     * "[file]:" message, the group has one message and 1002 has one text with a smiley. The
     * history page therefore shows three rows (1002, Team, 1003) and the group page shows one.
     */
    void conversations() {
        db.insertMessage("1003", "[file]:a.jpg", 0, 200, "c1");
        db.saveGroup("g1", "Team", new String[] { "1002", "1003" }, true, true);
        db.insertGroupMessage("g1", "1002", "hello group", 1, 200, "c2");
        db.insertMessage("1002", "Hi :)", 1, 200, "c3");
    }

    /**
     * Counts the rows getHistory returns for a null first argument and a limit of 50. The cursor
     * is closed each time because this runs repeatedly inside waitFor.
     */
    int stored() {
        Cursor all = db.getHistory(null, 50);
        int count = all.getCount();
        all.close();
        return count;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row as the list shows it, once the list has it. */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row from its current data, so this
        // works even if the list has not laid out any children.
        waitFor(() -> list.getAdapter().getCount() > position);
        return list.getAdapter().getView(position, null, list);
    }

    /** The row whose name is this. */
    static View row(ListView list, String name) {
        // Scans positions in order and builds each row only to read its name. The match is
        // returned as a newly built view, not as a child attached to the list.
        waitFor(() -> list.getAdapter().getCount() > 0);
        for (int i = 0;; i++) {
            if (text(row(list, i), R.id.pcl_name).equals(name)) {
                return row(list, i);
            }
        }
    }

    @Test
    public void tabsSwitchPagesAndHideTheActionsOnStatus() throws Exception {
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        root = host.launch();
        try (SipUser far = new SipUser(host, "8802000000001")) {
            ChatTest.send(far, "8801000000000", "Hello");
            // While root is in the foreground, the first incoming message is stored but raises no
            // notification.
            waitFor(() -> stored() == 1);
            assertEquals(0, shadowOf(notifications).size());
            // After the user-leaving callback the second message does raise one, and showing the
            // tab at the next step clears it again.
            ShadowInstrumentation.getInstrumentation().callActivityOnUserLeaving(root);
            ChatTest.send(far, "8801000000000", "Still there?");
            waitFor(() -> shadowOf(notifications).size() == 1);
        }
        tab = host.showTab(root, IMSFragmentActivity.class);
        assertEquals(0, shadowOf(notifications).size());
        ViewPager pager = (ViewPager) tab.findViewById(R.id.viewPager);
        // Three pages: the status page is index 2 and the group page is index 1.
        assertEquals(3, pager.getAdapter().getCount());
        tab.findViewById(R.id.status).performClick();
        assertEquals(2, pager.getCurrentItem());
        // The create-new button is hidden on the status page, and switching to the group page
        // makes the delete button visible again.
        assertEquals(View.GONE, tab.createNewButton.getVisibility());
        tab.findViewById(R.id.group_messages).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, tab.deleteLogButton.getVisibility());
    }

    @Test
    public void historyShowsSearchesReloadsAndOpensConversations() {
        conversations();
        open();
        ListView list = tab.historyFragment.historyList;
        // Only the first row carries the day header; later rows from the same day hide theirs.
        assertEquals("Today", text(row(list, 0), R.id.pcl_header));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.header).getVisibility());
        View one = row(list, "1002");
        // 1002's badge shows 1, and the ":)" in its preview is rendered as exactly one ImageSpan.
        assertEquals("1", text(one, R.id.notification));
        Spanned preview = (Spanned) ((TextView) one.findViewById(R.id.pcl_duration)).getText();
        assertEquals(1, preview.getSpans(0, preview.length(), ImageSpan.class).length);
        assertEquals("2 Participants", text(row(list, "Team"), R.id.pcl_number));
        // A message starting with "[file]:" is previewed as "File sent" instead of its file name.
        assertEquals("File sent", text(row(list, "1003"), R.id.pcl_duration));
        assertEquals("Team", text(row(tab.groupMessagesFragment.historyList, 0), R.id.pcl_name));

        // Tapping a group row starts the chat with the group id and its member numbers in stored
        // order.
        row(list, "Team").findViewById(R.id.pcl_content).performClick();
        Intent chat = shadowOf(host.app).getNextStartedActivity();
        assertEquals("g1", chat.getStringExtra("groupid"));
        assertArrayEquals(new String[] { "1002", "1003" }, chat.getStringArrayExtra("selectednumbers"));

        // Stored without the database's change notice: only the messageintent reloads the page.
        db.getWritableDatabase().execSQL("INSERT INTO messages (number, messagecontent, messagetype, date) VALUES ('1004', 'new', 1, 0)");
        LocalBroadcastManager.getInstance(tab).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.messageintent"));
        // Three seeded rows plus the raw insert give 4. The search "group" then leaves only Team,
        // whose last message is "hello group".
        waitFor(() -> tab.historyFragment.latestCount == 4);
        tab.historyFragment.searchText.setText("group");
        waitFor(() -> tab.historyFragment.latestCount == 1);
    }

    @Test
    public void historyLoadsInPagesOf50() {
        // Numbers "200" to "2050" give 51 distinct conversations, one more than the page size of
        // 50.
        for (int i = 0; i < 51; i++) {
            db.insertMessage("20" + i, "hello", 1, 200, "c" + i);
        }
        open();
        assertEquals(50, tab.historyFragment.latestCount);
        // Building row 49, the last row of the first page, makes the list load the next page,
        // which brings latestCount to 51.
        row(tab.historyFragment.historyList, 49);
        waitFor(() -> tab.historyFragment.latestCount == 51);
    }

    static void check(View row) {
        row.findViewById(R.id.item_select).performClick();
    }

    @Test
    public void deleteRemovesTheCheckedConversations() {
        conversations();
        open();
        // The tab label counts 2 for the two entries seeded with 1 as their third argument (the
        // group and 1002), and it drops to 1 once 1002's conversation is gone.
        assertEquals("Messages (2)", ((TextView) root.getTabHost().findViewWithTag("messages")).getText().toString());
        ListView list = tab.historyFragment.historyList;
        tab.deleteLogButton.performClick();
        // Taking the action with nothing checked deletes nothing, so all 3 rows remain.
        tab.historyFragment.getView().findViewById(R.id.take_action).performClick();
        assertEquals(3, stored());

        tab.deleteLogButton.performClick();
        check(row(list, "1002"));
        tab.historyFragment.getView().findViewById(R.id.take_action).performClick();
        // Deleting only 1002 leaves Team and 1003 on the history page.
        waitFor(() -> tab.historyFragment.latestCount == 2);
        assertEquals("Messages (1)", ((TextView) root.getTabHost().findViewWithTag("messages")).getText().toString());

        tab.findViewById(R.id.group_messages).performClick();
        tab.deleteLogButton.performClick();
        check(row(tab.groupMessagesFragment.historyList, 0));
        tab.groupMessagesFragment.getView().findViewById(R.id.take_action).performClick();
        waitFor(() -> tab.groupMessagesFragment.totalCount == 0);
        // Deleting g1 on the group page also removes it from getHistory, so only 1003 remains.
        assertEquals(1, stored());
    }

    @Test
    public void selectAllDeletesEveryConversation() {
        conversations();
        open();
        tab.deleteLogButton.performClick();
        tab.historyFragment.selectAllCheckBox.performClick();
        // Select all checks every row down to the last one at position 2, and the action then
        // removes everything.
        assertTrue(((android.widget.CheckBox) row(tab.historyFragment.historyList, 2).findViewById(R.id.item_select)).isChecked());
        tab.historyFragment.getView().findViewById(R.id.take_action).performClick();
        waitFor(() -> tab.historyFragment.latestCount == 0);
        assertEquals(0, stored());
    }

    @Test
    public void peopleSelectionReturnsTheChosenPeople() {
        db.insertMessage("1002", "Hi", 1, 200, "c1");
        // 1002 has a message and a presence of 2 with a note; 1003 has presence only, so it
        // appears second in the people list.
        db.updatePresence("1002", 2, "In a meeting");
        db.updatePresence("1003", 1, "");
        open();
        tab.createNewButton.performClick();
        Intent pick = shadowOf(host.app).getNextStartedActivity();
        assertTrue(pick.getBooleanExtra("showgroupname", false));
        IMSPeopleSelectionActivity people = host.open(IMSPeopleSelectionActivity.class, pick);
        ListView list = (ListView) people.findViewById(R.id.people_list);
        View busy = row(list, 0);
        assertEquals("In a meeting", text(busy, R.id.status));
        assertEquals("1", text(busy, R.id.notification));
        assertEquals(android.R.drawable.presence_busy,
                shadowOf(busy.findViewById(R.id.state).getBackground()).getCreatedFromResId());
        busy.performClick();
        // Scrolling binds the checked row to the next, unchecked person.
        list.getAdapter().getView(1, busy, list);
        row(list, 1).performClick();
        people.groupName.setText("Team");
        // A null view submits the selection with the group name typed above.
        people.onClick(null);
        Intent result = shadowOf(people).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(people).getResultCode());
        assertEquals(Arrays.asList("1002", "1003"), result.getStringArrayListExtra("selectednumbers"));

        // Request code 1001 with OK starts the chat as a new group named from the result; a
        // cancelled result only shows a toast.
        tab.onActivityResult(1001, Activity.RESULT_OK, result);
        Intent chat = shadowOf(host.app).getNextStartedActivity();
        assertTrue(chat.getBooleanExtra("create_group", false));
        assertEquals("Team", chat.getStringExtra("groupname"));
        tab.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertEquals("Selection cancelled", ShadowToast.getTextOfLatestToast());
    }

    ImsStatusFragment statusPage() {
        tab.findViewById(R.id.status).performClick();
        ViewPager pager = (ViewPager) tab.findViewById(R.id.viewPager);
        // The status page is taken from the pager adapter at index 2, and the test waits until it
        // has a view before using it.
        ImsStatusFragment page = (ImsStatusFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        waitFor(() -> page.getView() != null);
        return page;
    }

    @Test
    public void statusIsPublishedAndOthersPresenceArrives() throws Exception {
        open();
        SipUser other = new SipUser(host, "1009");
        View page = statusPage().getView();
        page.findViewById(R.id.ims_status_busy_chek).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SipMessage notify = other.receive(m -> "NOTIFY".equals(m.method));
        assertEquals("8801000000000", SipMessage.user(notify.header("From")));
        // The NOTIFY body is the state line followed by a newline and the note; the note is still
        // empty here.
        assertEquals("busy\n", notify.body);

        page.findViewById(R.id.ims_status_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("At lunch :)");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving the dialog's note republishes the same state with the note "At lunch :)" on the
        // second line.
        assertEquals("busy\nAt lunch :)", other.receive(m -> "NOTIFY".equals(m.method)).body);
        assertEquals("At lunch :)", text(page, R.id.ims_status_textview));

        SipMessage publish = other.request("PUBLISH", "1009");
        publish.body = "away\nBack soon";
        other.send(publish);
        // An incoming PUBLISH with state "away" is stored as presence 3 for its sender.
        waitFor(() -> db.getPresenceStatus("1009") == 3);
        other.close();
    }

    @Test
    public void profilePictureIsUploadedAndShown() throws Exception {
        open();
        ImsStatusFragment page = statusPage();
        page.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertEquals("No image was selected", ShadowToast.getTextOfLatestToast());
        page.getView().findViewById(R.id.upload_image).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(host.app).getNextStartedActivity().getAction());
        page.onActivityResult(100, Activity.RESULT_OK, new Intent());
        // A cancelled result and an OK result without data give the same toast.
        assertEquals("No image was selected", ShadowToast.getTextOfLatestToast());

        File picture = new File(host.app.getCacheDir(), "me.png");
        byte[] png = host.app.getResources().openRawResource(R.drawable.ic_action_group).readAllBytes();
        // Copies a PNG from the app's resources into the cache so its file URI can be returned as
        // the picked image.
        new FileOutputStream(picture).write(png);
        android.graphics.drawable.Drawable before = ((android.widget.ImageView) page.getView().findViewById(R.id.ownerImage)).getDrawable();
        page.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The upload completes once the owner image drawable is replaced; the bytes stored on the
        // softswitch under /profile/ plus the user's own number must equal the file.
        waitFor(() -> ((android.widget.ImageView) page.getView().findViewById(R.id.ownerImage)).getDrawable() != before);
        assertArrayEquals(png, host.softswitch.fileStore.files.get("/profile/8801000000000"));

        root.getSharedPreferences("MobileDialer", 0).edit().putString("op_code", "81726").commit();
        LocalBroadcastManager.getInstance(root).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("start_registration", ""));
        // Storing an op_code and broadcasting start_registration makes the app register again. The
        // configuration it receives has IM off, and after that the status page hides the upload
        // button.
        waitFor(() -> SIPProvider.registered && !SIPProvider.getConfiguration().IM);
        tab = host.showTab(root, IMSFragmentActivity.class);
        assertEquals(View.GONE, statusPage().getView().findViewById(R.id.upload_image).getVisibility());
    }
}
