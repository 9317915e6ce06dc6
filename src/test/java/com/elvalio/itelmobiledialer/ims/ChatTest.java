/*
 * Exercises the chat screen, SendMessageActivity, end to end: text, files, camera and voice
 * shares, message options, lifecycle order between stacked chats, and group chats. Each test
 * launches the app through AppHost and adds far, a SipUser on the host's softswitch. far receives
 * what the screen sends and sends messages back through send. The static helpers build message
 * rows straight from the adapter, click and then drain the main looper, and drive the attachment
 * panel. In that panel item 0 is the photo camera, 1 the video camera and 3 the file chooser.
 */
package com.elvalio.itelmobiledialer.ims;

import static com.elvalio.itelmobiledialer.AppHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.elvalio.itelmobiledialer.AppHost;
import com.elvalio.itelmobiledialer.SipUser;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.EmoticonSet;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import contacts.ContactsProviderStub;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * ME is the dialer's own number, as it appears in group member lists; THIRD has no SipUser and
     * is only opened or added as a member.
     */
    static final String ME = "8801000000000", FAR = "8802000000001", THIRD = "8802000000003";
    AppHost host;
    SipUser far;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        host.launch();
        far = new SipUser(host, FAR);
    }

    @After
    public void stop() {
        // far is closed before the host it was built on.
        far.close();
        host.close();
    }

    SendMessageActivity open(Intent intent) {
        return host.open(SendMessageActivity.class, intent);
    }

    /**
     * A one-to-one chat is opened by the number extra alone.
     */
    SendMessageActivity open(String number) {
        return open(new Intent().putExtra("number", number));
    }

    static View view(SendMessageActivity chat, int position) {
        return chat.messageAdapter.getView(position, null, chat.messageList);
    }

    /**
     * Gives text|info for a row, for example Hello|Sent, or an empty string while the adapter has
     * no such position. This lets waitFor conditions poll before the message exists.
     */
    static String row(SendMessageActivity chat, int position) {
        var row = chat.messageAdapter.getCount() > position ? view(chat, position) : null;
        return row == null ? "" : ((TextView) row.findViewById(R.id.message_text)).getText() + "|" + ((TextView) row.findViewById(R.id.message_info)).getText();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The idle runs the work the click posted before the test looks at the result.
     */
    static void click(SendMessageActivity chat, int id) {
        chat.findViewById(id).performClick();
        idle();
    }

    /**
     * header takes name and value pairs, so it must have an even length; for example X-File and a
     * URL add one header.
     */
    static void send(SipUser from, String to, String body, String... header) throws Exception {
        var message = from.request("MESSAGE", to);
        for (int i = 0; i < header.length; i += 2) {
            message.header(header[i], header[i + 1]);
        }
        message.body = body;
        from.send(message);
    }

    /** Taps the attachment panel's item and returns what it started. */
    static Intent share(SendMessageActivity chat, int item) {
        click(chat, R.id.button_filetransfer);
        var grid = (GridView) chat.findViewById(R.id.multimedia_share_grid_view);
        grid.getAdapter().getView(item, null, grid).findViewById(R.id.sharing_icon).performClick();
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    static void attach(SendMessageActivity chat, File file) {
        var pick = share(chat, 3);
        assertTrue(pick.getComponent().getClassName().endsWith("FileChooserActivity"));
        // -1 is RESULT_OK; the chosen file returns as a file URI in the result data.
        shadowOf(chat).receiveResult(pick, -1, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    @Test
    public void oneToOneChatSendsReceivesAndFollowsTheService() throws Exception {
        var chat = open(FAR);
        var title = (TextView) chat.findViewById(R.id.info);
        waitFor(() -> title.getText().toString().equals("Registered"));
        assertEquals(R.drawable.active, shadowOf(chat.findViewById(R.id.registration_status).getBackground()).getCreatedFromResId());
        chat.messageInput.setText("Hello");
        // Typing text makes the send button visible.
        assertEquals(View.VISIBLE, chat.sendButton.getVisibility());
        click(chat, R.id.button_send);
        assertEquals("Hello", far.receive(m -> m.isRequest()).body);
        waitFor(() -> row(chat, 0).startsWith("Hello|") && row(chat, 0).endsWith("Sent"));

        send(far, ME, "Hi there");
        // The reply lands in row 1, and no message may stay unread in the messages table while the
        // chat is open.
        waitFor(() -> row(chat, 1).startsWith("Hi there|") && chat.contactManager.getReadableDatabase()
                .rawQuery("SELECT * FROM messages WHERE isread = 0", null).getCount() == 0);
    }

    @Test
    public void olderMessagesLoadAtTheTopFiftyAtATime() {
        // Sixty stored messages: the chat first shows the last fifty, so its top row is m10.
        for (int i = 0; i < 60; i++) {
            CallLogDatabase.getInstance(host.app).insertMessage(FAR, "m" + i, 0, 200, null);
        }
        var chat = open(FAR);
        waitFor(() -> row(chat, 0).startsWith("m10|"));
        chat.messageList.setSelection(0);
        idle();
        // State 0 is SCROLL_STATE_IDLE. Reaching the top in that state loads the remaining ten
        // above, and the list stays on the old top row, now at position 10.
        shadowOf(chat.messageList).getOnScrollListener().onScrollStateChanged(chat.messageList, 0);
        waitFor(() -> chat.messageList.getCount() == 60 && chat.messageList.getFirstVisiblePosition() == 10);
    }

    @Test
    public void nothingIsSentWhenEmptyOrNotRegistered() {
        var chat = open(FAR);
        // An empty input sends nothing, so the history stays empty.
        chat.sendButton.performClick();
        assertEquals(0, CallLogDatabase.getInstance(chat).getHistory(null, 50).getCount());
        // With the static flag cleared, the send is refused with a toast and the typed text is
        // kept.
        SIPProvider.registered = false;
        chat.messageInput.setText("Later");
        click(chat, R.id.button_send);
        assertEquals("The dialer is not registered", ShadowToast.getTextOfLatestToast());
        assertEquals("Later", chat.messageInput.getText().toString());
        assertEquals(0, CallLogDatabase.getInstance(chat).getHistory(null, 50).getCount());
    }

    @Test
    public void emoticonTapAppendsItsText() {
        var chat = open(FAR);
        chat.messageInput.setText("Hi ");
        click(chat, R.id.button_emoticon);
        var grid = (GridView) chat.findViewById(R.id.emo_pad_grid);
        grid.getAdapter().getView(1, null, grid).performClick();
        // The tapped emoticon's text is appended after what was already typed.
        assertEquals("Hi " + EmoticonSet.emoticons.get(1).text, chat.messageInput.getText().toString());
    }

    @Test
    public void filesAreSentReceivedAndOpenedAndAMissingOneFails() throws Exception {
        var chat = open(FAR);
        var picture = new File(host.app.getCacheDir(), "picture.png");
        // A real 64 by 64 PNG, so that the sent row can show a thumbnail in place of the
        // placeholder image.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        attach(chat, picture);
        var sent = far.receive(m -> m.isRequest());
        assertEquals("picture.png", sent.body);
        // The message body is the file name, and the X-File header points at the uploaded copy,
        // whose length must match the local file.
        assertEquals(picture.length(), new URL(sent.header("X-File")).openStream().readAllBytes().length);
        waitFor(() -> row(chat, 0).startsWith("picture.png|") && row(chat, 0).endsWith("Sent"));
        var thumbnail = (ImageView) view(chat, 0).findViewById(R.id.message_thumbnail);
        waitFor(() -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap() != chat.placeholderImage);

        // An incoming file is served from the softswitch's file store and announced by its URL in
        // X-File.
        host.softswitch.fileStore.files.put("/files/99/reply.txt", "reply".getBytes());
        send(far, ME, "reply.txt", "X-File", host.softswitch.fileStore.url("localhost", "/files/99/reply.txt"));
        // Row 1's info stops saying Receiving once the download is done; tapping the thumbnail
        // then views the local copy, whose bytes are checked.
        waitFor(() -> row(chat, 1).startsWith("reply.txt|") && !row(chat, 1).contains("Receiving"));
        view(chat, 1).findViewById(R.id.message_thumbnail).performClick();
        var open = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("reply", new String(Files.readAllBytes(new File(open.getData().getPath()).toPath())));

        // A file that does not exist gives a row ending in Not sent, and tapping that row shows
        // the reason.
        attach(chat, new File(host.app.getCacheDir(), "gone.txt"));
        waitFor(() -> row(chat, 2).startsWith("gone.txt|") && row(chat, 2).endsWith("Not sent"));
        view(chat, 2).findViewById(R.id.message_text).performClick();
        assertEquals("The file does not exist", ShadowToast.getTextOfLatestToast());
    }

    /** The device's media store, as far as a camera's output file needs it: a scanned file keeps its address. */
    public static class MediaStoreStub extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void aCancelledVideoLeavesTheSentPhoto() throws Exception {
        // Installs the stub under the media store's authority for this test only.
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
        var chat = open(FAR);
        // A fake camera activity for both capture actions makes those intents resolve.
        for (String action : new String[] { MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE }) {
            var camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "camera";
            camera.activityInfo.name = "camera.Capture";
            shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
        }
        var shot = share(chat, 0);
        // The chat names the output file itself; the test writes the photo there as a camera would
        // and returns RESULT_OK without data.
        var photo = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), "photo".getBytes());
        shadowOf(chat).receiveResult(shot, -1, null);
        assertEquals(photo.getName(), far.receive(m -> m.isRequest()).body);
        // A cancelled video, result 0, must not delete the photo already sent.
        shadowOf(chat).receiveResult(share(chat, 1), 0, null);
        assertTrue(photo.exists());
    }

    @Test
    public void aVoiceRecordingIsSent() throws Exception {
        var chat = open(FAR);
        click(chat, R.id.button_sound);
        var recorder = (AudioRecorderFragment) chat.getSupportFragmentManager().findFragmentByTag("soundrecorderfragment");
        // Pressing the record button starts a recording into outputFile.
        recorder.recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Moving the start time back makes the recording two seconds long when the button is
        // released.
        recorder.recordStartTime -= 2000;
        Files.write(recorder.outputFile.toPath(), "voice".getBytes());
        // Releasing the button ends the recording and sends it, with a body starting RECORDING_.
        recorder.recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        assertTrue(far.receive(m -> m.isRequest()).body.startsWith("RECORDING_"));
    }

    @Test
    public void messageOptionsCopyForwardAndDelete() throws Exception {
        var chat = open(FAR);
        send(far, ME, "Pass it on");
        // Waits until the row is laid out in the list, since the long-click goes to that child
        // view.
        waitFor(() -> chat.messageList.getChildCount() == 1);
        var bubble = chat.messageList.getChildAt(0).findViewById(R.id.message_bubble);
        bubble.performLongClick();
        chat.popup.copyButton.performClick();
        assertEquals("Pass it on", ((ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // Ann's stored number has a plus and a space; the forwarded chat must receive it as digits
        // only, 8803000000002.
        var contact = ContactsProviderStub.install().addContact("Ann", new String[] { "+880 3000000002" }, new String[0], false, null);
        bubble.performLongClick();
        chat.popup.forwardButton.performClick();
        // Forwarding first picks a contact, then starts a new chat for that contact's number.
        var pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, -1, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, contact)));
        var forward = shadowOf(chat).getNextStartedActivity();
        assertEquals("8803000000002", forward.getStringExtra("number"));

        try (SipUser ann = new SipUser(host, "8803000000002")) {
            // Pauses the old chat, creates the new one, then stops and destroys the old one, in
            // the order Android uses when one activity replaces another.
            var old = host.controller(chat).pause();
            var next = open(forward);
            old.stop().destroy();
            // The forwarded text arrives already filled into the new chat's input.
            assertEquals("Pass it on", next.messageInput.getText().toString());
            click(next, R.id.button_send);
            assertEquals("Pass it on", ann.receive(m -> "MESSAGE".equals(m.method)).body);
            waitFor(() -> row(next, 0).startsWith("Pass it on|") && row(next, 0).endsWith("Sent") && next.messageList.getChildCount() == 1);

            next.messageList.getChildAt(0).findViewById(R.id.message_bubble).performLongClick();
            next.popup.deleteButton.performClick();
            // Deleting removes the row from the adapter.
            waitFor(() -> next.messageAdapter.getCount() == 0);
        }
    }

    @Test
    public void backFromAChatOpenedOverAnotherSendsToItsOwnNumber() throws Exception {
        // Opens a second chat over the first, goes back, and replays the lifecycle in platform
        // order: pause the new, restart and resume the old, then stop and destroy the new. Sending
        // from the first chat afterwards must still reach FAR, not THIRD.
        var chat = open(FAR);
        var old = host.controller(chat).pause();
        var next = open(THIRD);
        old.stop();
        next.onBackPressed();
        host.controller(next).pause();
        old.restart().resume();
        host.controller(next).stop().destroy();
        chat.messageInput.setText("Still you");
        click(chat, R.id.button_send);
        assertEquals("Still you", far.receive(m -> "MESSAGE".equals(m.method)).body);
    }

    @Test
    public void groupsAreCreatedMessagedAndManaged() throws Exception {
        try (SipUser second = new SipUser(host, "8802000000002")) {
            ContactsProviderStub.install().addContact("Bob", new String[] { "+880 2000000002" }, new String[0], false, null);
            // create_group with the selected numbers and a name makes the chat set up a new group.
            var chat = open(new Intent().putExtra("selectednumbers", new String[] { FAR, second.number })
                    .putExtra("groupname", "Team").putExtra("create_group", true));
            // Lets delayed work scheduled within the next 100 ms run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The group announcement FAR receives names the group and lists ME and the second
            // user, separated by a semicolon.
            far.receive(m -> m.body.equals("name=Team\nmembers=" + ME + ";" + second.number + "\nadmin=false\nactive=true"));
            // The input stays disabled until the group exists.
            waitFor(() -> chat.messageInput.isEnabled());
            var id = SendMessageActivity.groupId;
            var options = chat.findViewById(R.id.include_options_layout);
            // The group options stay hidden until the menu button is tapped.
            assertEquals(View.GONE, options.getVisibility());
            click(chat, R.id.imageViewMenu);
            assertEquals(View.VISIBLE, options.getVisibility());

            chat.messageInput.setText("Hi all");
            click(chat, R.id.button_send);
            for (SipUser user : new SipUser[] { far, second }) {
                // Each member's copy carries the group id in X-Group.
                assertEquals(id, user.receive(m -> "Hi all".equals(m.body)).header("X-Group"));
            }
            // Sending to the group id reaches the chat as a group message in row 1.
            send(second, id, "Hello back");
            waitFor(() -> row(chat, 1).startsWith("Hello back|"));

            click(chat, R.id.textViewChangeGroupName);
            var dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText("Crew");
            // Confirming the new name sends the renamed group to the members.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            far.receive(m -> m.body.startsWith("name=Crew"));

            click(chat, R.id.textViewAddPeople);
            var pick = shadowOf(chat).getNextStartedActivityForResult().intent;
            // Adding THIRD comes back as a selectednumbers list and grows the group to three.
            shadowOf(chat).receiveResult(pick, -1, new Intent().putStringArrayListExtra("selectednumbers", new ArrayList<String>(List.of(THIRD))));
            waitFor(() -> chat.contactManager.getGroupMembers(id).length == 3);
            click(chat, R.id.textViewRemovePeople);
            // The removal picker is built by hand from the started intent. The chat is paused
            // before the picker is set up and stopped after, and on the way back the order is
            // reversed.
            var picker = Robolectric.buildActivity(IMSPeopleSelectionActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent);
            var screen = host.controller(chat).pause();
            var people = (ListView) picker.setup().get().findViewById(R.id.people_list);
            screen.stop();
            waitFor(() -> people.getCount() == 3);
            // The second user's row is found by its position in the stored member order and must
            // show the contact name Bob.
            var bob = people.getAdapter().getView(List.of(chat.contactManager.getGroupMembers(id)).indexOf(second.number), null, people);
            assertEquals("Bob", ((TextView) bob.findViewById(R.id.name)).getText().toString());
            picker.pause();
            screen.restart().start().resume();
            picker.stop().destroy();
            click(chat, R.id.contact_info_bar);
            var list = (ListView) chat.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.listViewContacts);
            waitFor(() -> list.getAdapter().getCount() == 3);
            // Removes the third row, which the check below expects to be THIRD; FAR then gets an
            // update without it.
            list.getAdapter().getView(2, null, list).findViewById(R.id.imageButtonRemove).performClick();
            idle();
            far.receive(m -> m.body.startsWith("name=Crew\nmembers=") && !m.body.contains(THIRD));

            // Leaving finishes the chat and tells the others, whose member list is now only the
            // second user.
            click(chat, R.id.textViewLeaveChat);
            assertTrue(chat.isFinishing());
            far.receive(m -> m.body.startsWith("name=Crew\nmembers=" + second.number + "\n"));
        }
    }

    @Test
    public void sendingFollowsTheGroupsPermission() throws Exception {
        // FAR creates a group with an empty target and an empty X-Group; the dialer's response
        // carries the new group id.
        send(far, "", "name=Club\nmembers=" + ME, "X-Group-Action", "create", "X-Group", "");
        var id = far.receive(m -> !m.isRequest()).header("X-Group");
        var db = CallLogDatabase.getInstance(host.app);
        waitFor(() -> "Club".equals(db.getGroupName(id)));
        var chat = open(new Intent().putExtra("groupid", id).putExtra("selectednumbers", db.getGroupMembers(id)));
        // The dialer did not create this group, and its remove option is hidden.
        assertEquals(View.GONE, chat.findViewById(R.id.textViewRemovePeople).getVisibility());
        var sending = chat.findViewById(R.id.message_sending_layout);
        // Removing ME hides the sending area, and adding ME back shows it again.
        send(far, "", "members=" + ME, "X-Group-Action", "remove", "X-Group", id);
        waitFor(() -> sending.getVisibility() == View.GONE);
        send(far, "", "members=" + ME, "X-Group-Action", "add", "X-Group", id);
        waitFor(() -> sending.getVisibility() == View.VISIBLE);
    }
}
