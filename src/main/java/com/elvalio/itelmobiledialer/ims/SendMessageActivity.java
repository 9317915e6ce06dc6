/*
 * A chat screen for either one contact or a group. It reads its target from the launching intent
 * into static fields and shows the conversation through a cursor loader feeding a list adapter. It
 * also wires up the send, emoticon, attachment and audio panels. Outgoing text, files and group
 * changes go out as local broadcasts on the dialer GUI action, and updates come in through a
 * receiver registered on the message action for the life of the screen. Because the target fields
 * are static and shared by every instance, each instance saves its own copies at pause and
 * restores them at restart. Pickers and cameras are started for a result under fixed request
 * codes, and the result handler turns each outcome into a file send, a new chat or a group change.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.afilechooser.FileChooserUtils;
import com.elvalio.itelmobiledialer.asyncloading.DisplayUtils;
import com.elvalio.itelmobiledialer.asyncloading.ImageLoader;
import com.elvalio.itelmobiledialer.asyncloading.StorageUtils;
import com.elvalio.itelmobiledialer.asyncloading.ThumbnailCache;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppUtils;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.ContactUriResolver;
import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.itelmobiledialer.util.EmoticonEntry;
import com.elvalio.itelmobiledialer.util.EmoticonSet;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TimeZone;

/**
 * Implements the cursor-loader callbacks for the message list, the popup's dismiss callback, and
 * the panel callbacks onEmoticonClicked, pickAttachment and onAudioRecorded.
 */
public class SendMessageActivity extends FragmentActivity implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>,
        PopupWindow.OnDismissListener, MultimediaShareListener, OnEmoClickListener, AudioRecorderListener {

    /**
     * Path of the file the camera writes to. For a photo it is set before the camera is launched;
     * for a video it is set from the result. It is cleared before a video capture, so a cancelled
     * capture deletes nothing.
     */
    private static String capturePath = null;
    /**
     * Page limit used in onLoadFinished: a cursorPosition of 30 gives displayPosition 30 and
     * canLoadMore true, while 80 is capped to 50 with canLoadMore false.
     */
    private final int pageSize = 50;
    private final int maxRows = 100;
    /**
     * Its dismissal calls onDismiss here, which may start the contact picker.
     */
    public MessageOptionsPopup popup;
    /**
     * Set by markLoadRequested; onLoadFinished only adjusts scrolling when this is true.
     */
    boolean loadRequested;
    String groupName;
    String[] selectedNumbers;
    FragmentHelper fragmentHelper;
    ChatMessageAdapter messageAdapter;
    int cursorPosition;
    int displayPosition;
    boolean canLoadMore;
    /**
     * Cursor row count saved after a scroll in onLoadFinished and compared with cursorPosition on
     * the next load.
     */
    private int lastCount;
    /**
     * onLoadFinished compares this with currentMode to see whether the mode changed since the last
     * load, then copies currentMode into it.
     */
    private int previousMode = 1;

    int currentMode = 1;

    // view related variable

    EditText messageInput;

    private ImageButton fileButton;

    ListView messageList;
    private ImageView unusedImage;

    private LinearLayout showOptionsLayout;
    private int screenWidth;
    int screenHeight;

    // contact info bar
    private LinearLayout contactInfoBar;
    ImageButton sendButton;
    private ImageButton emoticonButton;
    ImageButton soundButton;
    ImageView presenceIcon;
    TextView nameView;
    private TextView numberView;
    ImageView menuButton;
    private boolean pendingFlag = false;

    CallLogDatabase contactManager;

    /**
     * Read from the database in onCreate for an existing group, where a stored value of 1 allows
     * the action; for a one-to-one chat both flags stay true.
     */
    private boolean canRemoveMembers = true;
    private boolean canSendMessages = true;

    Map contactCache = new HashMap();
    /**
     * Maps each number to the name shown for it. A number with no contact name maps to itself.
     */
    HashMap nameCache;

    private Handler handler;

    CountDownTimer timer = null;
    private volatile boolean isActive = true;

    View includeOptionsLayout;

    int flagsValue;

    Bitmap placeholderImage;
    Bitmap videoPlaceholder;
    Bitmap filePlaceholder;
    private Bitmap audioPlaceholder;
    /**
     * A quarter of the screen width in pixels, for example 270 on a 1080-pixel-wide screen. It is
     * passed to the ImageLoader as the thumbnail size.
     */
    int thumbSize;
    private static float thumbSizeDp = 150;
    ImageLoader imageLoader;
    /**
     * Screen width minus thumbSizeDp converted to pixels by DisplayUtils.dpToPx.
     */
    int maxBubbleWidth;

    FrameLayout emoPadContainer;

    /**
     * Set in onCreate from -40, -190 and 5 dp; at a density of 2.0 these come out as -80, -380 and
     * 10 pixels.
     */
    int popupOffsetX;
    int popupOffsetY;
    int marginPx;
    int unusedOffset;

    /**
     * Id of the button whose panel was opened last; togglePanel compares it with the pressed
     * button to decide between closing and swapping the panel.
     */
    int lastButtonId;
    Rect anchorBounds;
    Rect screenBounds;
    /**
     * Static: null for a one-to-one chat and for a group that is still being created. sendMessage
     * uses it to choose between the contact and group broadcasts.
     */
    public static String groupId;
    public static Long pendingId;
    HashSet pendingIds;
    /**
     * Set by sendMessage so that the next finished load scrolls to the bottom; onLoadFinished
     * clears it.
     */
    public static boolean messageSent = false;
    /**
     * True from onResume until onPause. onDestroy reads it to decide whether to clear
     * contactNumber.
     */
    public static boolean isResumed = false;
    public static String contactNumber  = "";
    private String initialText = "";
    public static boolean isGroup = false;
    /**
     * Passed as the prefilled "compose" text when a chat is opened for a picked contact.
     */
    public static String forwardText = "";
    public static String pendingText = "";
    /**
     * When set, the popup's dismissal launches the contacts picker under request 100 and clears
     * the flag, so each setting triggers one pick.
     */
    public static boolean pickContactPending = false;
    // This screen's own target, kept at pause because a chat opened over it takes the statics.
    private String ownNumber;
    String ownGroupId;
    private boolean ownIsGroup;

    /**
     * Registered on the message action in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver messageReceiver = new ChatMessageReceiver(this);

    /**
     * Undoes the hiding that onCreate applies when the group does not allow sending.
     */
    static void showSendingControls(SendMessageActivity activity) {
        activity.menuButton.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.message_sending_layout).setVisibility(View.VISIBLE);
    }

    // Shows the panel for the pressed button, or hides it when the same button is pressed again
    static void togglePanel(SendMessageActivity activity, View view) {
        // Both conditions are needed: if the container was hidden some other way, for example by
        // back, pressing the same button opens the panel again instead of doing nothing.
        if (activity.lastButtonId == view.getId() && activity.emoPadContainer.getVisibility() == View.VISIBLE) {
            activity.emoPadContainer.setVisibility(View.GONE);
        } else {
            activity.lastButtonId = view.getId();
            activity.emoPadContainer.setVisibility(View.VISIBLE);
            if (view.getId() == R.id.button_emoticon) {
                // Each replace swaps whatever fragment is in the container, so only one of the
                // three panels is present at a time.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.emo_pad_container, new EmoPadFragment(), "emopadfragment").commit();
            } else if (view.getId() == R.id.button_filetransfer) {
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.emo_pad_container, new MultimediaShareFragment(), "filetransferfragment").commit();
            } else if (view.getId() == R.id.button_sound) {
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.emo_pad_container, new AudioRecorderFragment(), "soundrecorderfragment").commit();
            }
        }
    }

    /**
     * The broadcast carries the static groupId and the new name; the local title and groupName
     * change right away, without waiting for a reply.
     */
    static void changeGroupName(SendMessageActivity activity, String name) {
        activity.sendGuiBroadcast("changegroupname", groupId, name);
        activity.groupName = name;
        activity.nameView.setText(name);
    }

    /**
     * Unlike sendGuiBroadcast, this puts a single string under the key rather than a two-element
     * array.
     */
    static void sendGuiExtra(SendMessageActivity activity, String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Any dialog already tagged "dialog" is removed in the same transaction before the new one is
     * shown, so the two never stack. The back-stack entry lets back close the dialog.
     */
    static void showGroupMembersDialog(SendMessageActivity activity, String[] members) {
        android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment previous = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (previous != null) {
            transaction.remove(previous);
        }
        transaction.addToBackStack(null);
        GroupMembersFragment.newInstance(members, activity.groupName, groupId).show(transaction, "dialog");
    }

    /**
     * Sends a two-element array: the members joined with ";" by DurationFormatter.join, then the
     * group name.
     */
    static void createGroup(SendMessageActivity activity, String[] members, String name) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("creategroup", new String[]{DurationFormatter.join(";", members), name});
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Does nothing visible when the input is empty. When not registered it shows a toast and keeps
     * the typed text. The input is cleared only after the broadcast has gone out.
     */
    static void sendMessage(SendMessageActivity activity) {
        String text = activity.messageInput.getText().toString();
        if (SIPProvider.registered) {
            if (!activity.messageInput.getText().toString().equals("")) {
                messageSent = true;
                // A one-to-one chat sends to the normalized contact number; a group chat sends to
                // the group id.
                if (groupId == null) {
                    activity.sendGuiBroadcast("outgoingmessage",
                            activity.contactManager.normalizeNumber(contactNumber), text);
                } else {
                    activity.sendGuiBroadcast("outgoinggroupmessage", groupId, text);
                }
                activity.messageInput.setText("");
            }
        } else {
            Toast.makeText(activity, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the flag that onLoadFinished checks before scrolling; the return value is true in every
     * case.
     */
    static boolean markLoadRequested(SendMessageActivity activity) {
        activity.loadRequested = true;
        return true;
    }

    @Override
    public final android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new ImsCursorLoader(this, this);
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            messageAdapter.swapCursor(cursor);
            if (cursorPosition < pageSize) {
                displayPosition = cursorPosition;

                canLoadMore = true;
            } else {
                displayPosition = pageSize;

                canLoadMore = false;
            }

            Log.d("Position", displayPosition + "");

            // After a send, the list scrolls to the bottom. Otherwise the choice depends on
            // whether the mode changed and whether cursorPosition still equals the last saved
            // count; an unchanged mode with a different count posts no scroll.
            if (loadRequested) {
                if (messageSent) {
                    messageList.post(new ScrollToBottomTask(this));
                    lastCount = cursor.getCount();
                } else {
                    // Mode changed and the count moved: scroll to the saved position and remember
                    // the new count.
                    if (currentMode != previousMode
                            && cursorPosition != lastCount) {
                        messageList.post(new ScrollToPositionTask(this));
                        lastCount = cursor.getCount();
                    } else if (currentMode != previousMode
                            && cursorPosition == lastCount) {
                        canLoadMore = true;
                        messageList.post(new ScrollToEndTask(this));
                    } else if (currentMode == previousMode
                            && cursorPosition == lastCount) {
                        canLoadMore = true;
                    }

                }
            }

            // Cleared after every non-null load, even when no load was requested, so a send only
            // affects the first load that follows it.
            messageSent = false;

            previousMode = currentMode;
        }
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        messageAdapter.swapCursor(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_message);
        // The keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        handler = new Handler();
        contactManager = CallLogDatabase.getInstance(this);

        groupId = getIntent().getStringExtra("groupid");
        groupName = getIntent().getStringExtra("groupname");

        // An empty or missing group name falls back to "Group".
        if (groupName == null || groupName.length() == 0) {
            groupName = "Group";
        }

        contactNumber = getIntent().getStringExtra("number");
        contactNumber = contactManager.normalizeNumber(contactNumber);
        boolean shouldCreateGroup = getIntent().getBooleanExtra("create_group", false);

        // Popup offsets and margin are converted from dp to pixels with the display density.
        popupOffsetX = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        popupOffsetY = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190,
                getResources().getDisplayMetrics());
        marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                getResources().getDisplayMetrics());
        popup = new MessageOptionsPopup(this);
        popup.setOnDismissListener(this);
        nameCache = new HashMap();

        // The raw extra is read again; a null value means the screen was opened with a member list
        // rather than one number.
        contactNumber = getIntent().getStringExtra("number");

        // If neither "number" nor "selectednumbers" is present, isGroup keeps whatever static
        // value it already had.
        if (contactNumber == null) {
            String selectedNumbers[] = getIntent().getStringArrayExtra("selectednumbers");
            if (selectedNumbers != null) {
                isGroup = true;
                this.selectedNumbers = new String[selectedNumbers.length];
                Log.d("MobileDialer", "Group members ");
                for (int index = 0; index < selectedNumbers.length; ++index) {
                    this.selectedNumbers[index] = contactManager.normalizeNumber(selectedNumbers[index]);
                    Log.d("MobileDialer", this.selectedNumbers[index] + "");
                }
            }
        } else {
            isGroup = false;
            contactNumber = contactManager.normalizeNumber(contactNumber);
        }

        int screenSize;

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        // Display.getSize only exists from HONEYCOMB_MR2 onward, so older versions use the
        // deprecated getWidth and getHeight.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenSize = display.getWidth();
        } else {
            Point size = new Point();
            display.getSize(size);
            screenSize = size.x;

        }

        screenWidth = screenSize;

        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenSize = display.getHeight();
        } else {
            Point size = new Point();
            display.getSize(size);
            screenSize = size.y;

        }
        screenHeight = screenSize;
        maxBubbleWidth = screenWidth - DisplayUtils.dpToPx(thumbSizeDp, this);

        showOptionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);

        showOptionsLayout.setVisibility(View.GONE);
        findViewById(R.id.emo_pad_container).setVisibility(View.GONE);
        messageInput = (EditText) findViewById(R.id.message_out);
        messageInput.setOnEditorActionListener(new SendEditorActionListener(this));
        // The same condition at the end of onCreate hides the send button and keeps the file and
        // sound buttons, so this watcher only exists in that layout.
        if(SIPProvider.getConfig().FILE_TRANSFER && !isGroup) {
            messageInput.addTextChangedListener(new MessageTextWatcher(this));
        }
        messageList = (ListView) findViewById(R.id.message_list);
        messageList.requestFocus();

        messageAdapter = new ChatMessageAdapter(this);

        messageList.setAdapter(messageAdapter);
        // The loader is started after the adapter is attached, so onLoadFinished has an adapter to
        // swap the cursor into.
        getSupportLoaderManager().initLoader(0, null, this);

        sendButton = (ImageButton) findViewById(R.id.button_send);
        sendButton.setOnClickListener(new SendClickListener(this));

        emoPadContainer = (FrameLayout) findViewById(R.id.emo_pad_container);

        fileButton = (ImageButton) findViewById(R.id.button_filetransfer);
        fileButton.setOnClickListener(new FileButtonClickListener(this));

        emoticonButton = (ImageButton) findViewById(R.id.button_emoticon);
        emoticonButton.setOnClickListener(new EmoticonClickListener(this));

        soundButton = (ImageButton) findViewById(R.id.button_sound);
        soundButton.setOnClickListener(new SoundClickListener(this));

        presenceIcon = (ImageView) findViewById(R.id.state);
        nameView = (TextView) findViewById(R.id.name);
        numberView = (TextView) findViewById(R.id.number);

        if(isGroup) presenceIcon.setVisibility(View.GONE);

        int state;

        // The online state sets a first icon. The presence status below replaces it for statuses 1
        // to 4, and any other status keeps this icon.
        state = contactManager.getOnlineState(contactNumber);
        if (state == 1)
            presenceIcon
                    .setImageResource(android.R.drawable.presence_online);

        else
            presenceIcon
                    .setImageResource(android.R.drawable.presence_offline);

        if (!isGroup) {
            String name = ContactHelper.getContactName(this,
                    contactNumber);

            // With no contact name, the number becomes the title and the subtitle shows the
            // "unknown" string.
            if (name == null || name.equals("")) {
                nameView.setText(contactNumber);
                numberView
                        .setText(R.string.unknown);
                nameCache
                        .put(contactNumber, contactNumber);
            } else {
                nameView.setText(name);
                numberView.setText(contactNumber);
                nameCache.put(contactNumber, name);
            }

        } else {
            // Needs selectedNumbers, which is filled above only when the intent carried a member
            // list.
            updateParticipantInfo();

            // A group without an id is still being created, so input is disabled with a waiting
            // hint.
            if (groupId == null) { // create group

                nameView.setText(groupName);
                messageInput.setEnabled(false);
                messageInput.setHint("Please wait...");

            } else { //send message
                // For an existing group, the stored name replaces the name from the intent.
                groupName = CallLogDatabase.getInstance(this).getGroupName(groupId);
                nameView.setText(groupName);
            }
        }

        int status = contactManager.getPresenceStatus(contactNumber);
        if (status == 1)
            presenceIcon
                    .setImageResource(android.R.drawable.presence_online);
        else if (status == 4) // OFFLINE
            presenceIcon
                    .setImageResource(android.R.drawable.presence_offline);
        else if (status == 2)
            presenceIcon
                    .setImageResource(android.R.drawable.presence_busy);
        else if (status == 3)
            presenceIcon
                    .setImageResource(android.R.drawable.presence_away);


        contactInfoBar = (LinearLayout) findViewById(R.id.contact_info_bar);
        contactInfoBar.setOnClickListener(new ContactInfoClickListener(this));


        menuButton = (ImageView) findViewById(R.id.imageViewMenu);


        menuButton.setOnClickListener(new MenuClickListener(this));
        includeOptionsLayout = findViewById(R.id.include_options_layout);

        TextView addPeopleLayout, leaveChatLayout, removePeopleLayout, changeGroupNameLayout;
        addPeopleLayout = (TextView) findViewById(R.id.textViewAddPeople);
        leaveChatLayout = (TextView) findViewById(R.id.textViewLeaveChat);
        removePeopleLayout = (TextView) findViewById(R.id.textViewRemovePeople);
        changeGroupNameLayout = (TextView) findViewById(R.id.textViewChangeGroupName);

        if (!isGroup) {
            leaveChatLayout.setVisibility(View.GONE);
            removePeopleLayout.setVisibility(View.GONE);
            changeGroupNameLayout.setVisibility(View.GONE);
        }

        // Permissions are read only for an existing group; a group still being created keeps both
        // as allowed.
        if (groupId != null) {
            canRemoveMembers = CallLogDatabase.getInstance(this).getRemovePermission(groupId) == 1;
            canSendMessages = CallLogDatabase.getInstance(this).getSendPermission(groupId) == 1;
        }

        if (!canSendMessages) {
            menuButton.setVisibility(View.GONE);
            findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
        }

        if (!canRemoveMembers){
            removePeopleLayout.setVisibility(View.GONE);
        }

        includeOptionsLayout = findViewById(R.id.include_options_layout);
        addPeopleLayout.setOnClickListener(new AddPeopleClickListener(
                this));
        removePeopleLayout
                .setOnClickListener(new RemovePeopleClickListener(this));

        leaveChatLayout
                .setOnClickListener(new LeaveChatClickListener(this));

        changeGroupNameLayout
                .setOnClickListener(new ChangeGroupNameClickListener(this));



        placeholderImage = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_medium);
        videoPlaceholder = BitmapFactory.decodeResource(getResources(), R.drawable.video_placeholder);
        filePlaceholder = BitmapFactory.decodeResource(getResources(), R.drawable.ic_file_icon_big);
        audioPlaceholder = BitmapFactory.decodeResource(getResources(), R.drawable.ic_audio_file_icon);

        Display screen = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {

            screenSize = screen.getWidth();
        } else {
            Point size = new Point();
            screen.getSize(size);
            screenSize = size.x;
        }

        // Recomputes the screen width in the same way as above to size thumbnails at a quarter of
        // it.
        thumbSize = screenSize / 4;
        messageList.setOnScrollListener(new ListScrollListener(this));
        ThumbnailCache tCache = new ThumbnailCache(this, "thumbs");
        // Memory cache size in kilobytes: 10% of the maximum heap. With a 268,435,456-byte heap
        // this gives 26843545.6 / 1024 = 26214.4, which rounds to 26214.
        tCache.memoryCacheSize = Math.round(0.1f * Runtime.getRuntime().maxMemory() / 1024);
        imageLoader = new ImageLoader(this, thumbSize);
        imageLoader.setLoadingImage(placeholderImage);
        imageLoader.addImageCache(getSupportFragmentManager(), tCache);
        imageLoader.initialize();

        if(getIntent().hasExtra("compose")) {
            initialText = getIntent().getStringExtra("compose");
            messageInput.setText(initialText);
        }
        // Registering before sending means the "changestatus" broadcast on the same action also
        // reaches this screen's own receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
        Intent intent1 = new Intent("com.elvalio.itelmobiledialer.messageintent");
        intent1.putExtra("changestatus", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);

        // Posted through the handler, so the title is set after onCreate returns.
        postTitle(ITelMobileDialerGUI.titleText);

        setActiveIndicator(SIPProvider.registered);


        flagsValue = DurationFormatter.getFlags(this);
        if(shouldCreateGroup) {

            // Creating the group is delayed 100 ms so that it runs after onCreate has returned.
            handler.postDelayed(new OpenOptionsTask(this), 100);
        }
        pendingIds = new HashSet();
        // One-to-one chats with file transfer enabled lose the send button; every other case loses
        // the file and sound buttons instead.
        if(SIPProvider.getConfig().FILE_TRANSFER && !isGroup) {
            sendButton.setVisibility(View.GONE);
        }
        else {
            fileButton.setVisibility(View.GONE);
            soundButton.setVisibility(View.GONE);
        }
    }

    /**
     * Fills nameCache for every member and shows the member count, for example "3 participants".
     * The names string joins entries with ", " except after the last one, so A, B and C give "A,
     * B, C". With no members the message input is hidden.
     */
    void updateParticipantInfo() {
        String names = "";
        for(int index = 0; index < selectedNumbers.length; ++index) {
            String name = ContactHelper.getContactName(this, selectedNumbers[index]);
            String seperator = index < selectedNumbers.length - 1 ? ", " : "";
            if(name != null && !(name.equals(""))) {
                names += name + seperator;
                nameCache.put(selectedNumbers[index], name);

            } else {
                names += selectedNumbers[index] + seperator;
                nameCache.put(selectedNumbers[index], selectedNumbers[index]);
            }
        }

        numberView.setText(selectedNumbers.length + " participants");
        if(selectedNumbers.length<=0) {
            messageInput.setVisibility(View.GONE);
        } else {
            messageInput.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        isResumed = true;
        super.onResume();
        showOptionsLayout.setVisibility(View.GONE);
        AppUtils.onActivityResumed();
        imageLoader.setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        // While hidden, image work is unpaused, told to exit early, and the cache is flushed. The
        // statics are saved because another chat opened on top can overwrite them.
        super.onPause();
        isResumed = false;
        imageLoader.setPauseWork(false);
        imageLoader.setExitTasksEarly(true);
        imageLoader.flushCache();
        ownNumber = contactNumber;
        ownGroupId = groupId;
        ownIsGroup = isGroup;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        contactNumber = ownNumber;
        groupId = ownGroupId;
        isGroup = ownIsGroup;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        AppUtils.onUserLeaving();
    }


    @Override
    public void onBackPressed() {
        if (findViewById(R.id.emo_pad_container).getVisibility() == View.VISIBLE) {
            findViewById(R.id.emo_pad_container).setVisibility(View.GONE);
        } else if (showOptionsLayout.getVisibility() == View.VISIBLE) {
            showOptionsLayout.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        // contactNumber is static, so it is reset to keep it from outliving this screen. A chat
        // that Android destroys behind another, or that closes over one that has resumed, leaves
        // it to that one.
        if (isFinishing() && !isResumed) contactNumber = "";

        super.onDestroy();
        // The image cache is closed after super.onDestroy, once the receiver is already gone.
        imageLoader.closeCache();

    }



    /**
     * Files are only sent to the one-to-one contact, using its normalized number; when not
     * registered, only a toast is shown.
     */
    private void sendFile(String path){
        if(SIPProvider.registered) {
            sendGuiBroadcast("outgoingfile", contactManager.normalizeNumber(contactNumber), path);
        } else {
            Toast.makeText(this, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onEmoticonClicked(int emoticonIndex) {

        EmoticonEntry emoticonCode = EmoticonSet.emoticons.get(emoticonIndex);
        String text = messageInput.getText() + emoticonCode.text;
        messageInput.setTextKeepState(text);
    }

    // 0: photo from camera, 1: video from camera, 2: image from gallery, 3: file
    @Override
    public final void pickAttachment(int pickMode) {
        if (pickMode == 0) {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Without an app that can handle the capture intent, nothing happens.
            if (captureIntent.resolveActivity(getPackageManager()) != null) {


                File captureFile = null;
                try {
                    // The file name prefix uses a GMT timestamp in the yyyyMMdd_HHmmss pattern;
                    // createTempFile adds random characters and the ".jpg" suffix.
                    SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    s.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String format = s.format(new Date());
                    String imageFileName = "JPEG_" + format + "_";
                    File directory;
                    // Uses the public Pictures directory where supported, otherwise a "Pictures"
                    // folder at the external storage root; mkdir creates only that last folder.
                    if (StorageUtils.supportsPublicDirectories()) {
                        directory = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES);

                        if (!directory.exists()) {
                            directory.mkdir();
                        }
                    } else {
                        directory = new File(Environment.getExternalStorageDirectory(), "Pictures");

                        if (!directory.exists()) {
                            directory.mkdir();
                        }
                    }

                    // The path is stored before launching the camera, because the result for
                    // request 101 reads it from here.
                    captureFile = File.createTempFile(imageFileName, ".jpg", directory);
                    capturePath = captureFile.getAbsolutePath();
                } catch (IOException ex) {
                    Log.e("MobileDialer", String.valueOf(ex));

                }

                // If the file could not be created, the camera is not started.
                if (captureFile != null) {
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                    startActivityForResult(captureIntent, 101);
                }

            }

        } else if (pickMode == 1) {
            Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);


            if (captureIntent.resolveActivity(getPackageManager()) != null) {
                // The video's path comes with its result, so a cancel has no file of its own to
                // delete.
                capturePath = null;
                startActivityForResult(captureIntent, 103);
            }

        } else if (pickMode == 2) {

            // Any failure to start the gallery picker is caught and logged, and nothing else
            // happens.
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            try {
                startActivityForResult(intent, 104);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (pickMode == 3) {
            // Any pickMode other than 0 to 3 does nothing.
            Intent picker = new Intent(this, FileChooserActivity.class);
            startActivityForResult(picker, 102);
        }



    }

    /**
     * The extra is a two-element array with the target first and the payload second, for example
     * {normalized number, message text} under "outgoingmessage".
     */
    private void sendGuiBroadcast(String key, String number, String message) {

        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        String[] values = new String[2];
        values[0] = number;
        values[1] = message;
        intent.putExtra(key, values);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Runs through the handler created in onCreate, so it must not be called before onCreate.
     */
    public final void postTitle(final String message) {
        handler.post(new PostTitleTask(this, message));
    }

    /**
     * Picks the active or inactive drawable from the registration flag and applies it through the
     * handler.
     */
    public final void setActiveIndicator(boolean registered) {
        final int drawable;
        if (registered) {
            drawable = R.drawable.active;
        } else {
            drawable = R.drawable.inactive;
        }

        handler.post(new SetActiveIndicatorTask(this, drawable));


    }

    /**
     * onPrepareOptionsMenu also calls this, so opening the menu flips the options layout each
     * time.
     */
    final void toggleOptions() {
        if (includeOptionsLayout.getVisibility() == View.GONE) {
            includeOptionsLayout.setVisibility(View.VISIBLE);

        } else {
            includeOptionsLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public final void onAudioRecorded(String path) {


        if (path != null) {
            Log.d("MobileDialer", "Audio file path " + path);
            emoPadContainer.setVisibility(View.GONE);
            sendFile(path);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {

        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> selectedNumbers = intent.getStringArrayListExtra("selectednumbers");
                String groupName = intent.getStringExtra("groupname");

                // In a group, the picked numbers are added to it. In a one-to-one chat, this
                // screen closes and a new one opens for a group of the picked numbers plus the
                // current contact, with create_group set. For example, picking A and B while
                // chatting with C gives members A, B and C.
                if (isGroup) {
                    sendGuiBroadcast("addgroupmember", groupId, DurationFormatter.join(";", selectedNumbers.toArray(new String[selectedNumbers.size()])));
                } else {
                    finish();

                    // finish() does not stop this method, so contactNumber still holds this chat's
                    // number here.
                    selectedNumbers.add(contactNumber);

                    Log.d("MobileDialer", "Selected numbers " + selectedNumbers);
                    Intent startIntent = new Intent(this, SendMessageActivity.class);
                    startIntent.putExtra("selectednumbers", selectedNumbers.toArray(new String[selectedNumbers.size()]));
                    startIntent.putExtra("groupname", groupName);
                    startIntent.putExtra("create_group", true);

                    startActivity(startIntent);
                }


            }
        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> selectedNumbers = intent.getStringArrayListExtra("selectednumbers");
                sendGuiBroadcast("removegroupmember", groupId, DurationFormatter.join(";", selectedNumbers.toArray(new String[selectedNumbers.size()])));

            }
        } else if (requestCode == 100) {

            if (resultCode == Activity.RESULT_OK) {
                // Get the URI and query the content provider for the phone number
                Uri contactUri = intent.getData();


                String phoneNumber = ContactUriResolver.getInstance().getPhoneNumber(getApplicationContext(), contactUri);


                if (phoneNumber != null) {
                    //attempt to create new conversation
                    Intent startIntent = new Intent(this, SendMessageActivity.class);
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    // Everything but digits is removed, so "+1 (555) 0100" becomes "15550100".
                    startIntent.putExtra("number", phoneNumber.replaceAll("\\D", ""));
                    startIntent.putExtra("compose", forwardText);
                    startActivity(startIntent);
                } else {
                    Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG).show();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {

                Toast.makeText(this, R.string.no_contacts_selected, Toast.LENGTH_SHORT).show();

            }

        } else if (requestCode == 101) {

            if (resultCode == Activity.RESULT_OK) {
                if (capturePath != null) {
                    String _pathName = capturePath;
                    // The media scan broadcast adds the photo to the gallery; a failure there is
                    // logged and the photo is still sent.
                    Intent mediaScanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    try {
                        mediaScanIntent.setData(Uri.fromFile(new File(_pathName)));
                        sendBroadcast(mediaScanIntent);
                    } catch (Exception e) {
                        Log.e("MobileDialer", "Eexption in adding Image or video to gallery");
                        e.printStackTrace();
                    }


                    Log.d("MobileDialer", "On activity result ok for image capture");
                    Log.d("MobileDialer", "Current photo path : " + capturePath);
                    sendFile(capturePath);


                } else {
                    Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }


            } else if (resultCode == Activity.RESULT_CANCELED) {

                Toast.makeText(getApplicationContext(), R.string.image_capture_cancelled, Toast.LENGTH_SHORT).show();
                // Cancelling removes the empty file created before the camera was launched.
                deleteLocalFile(capturePath);
                Log.d("MobileDialer", "Image capture canceled");

            }
        } else if (requestCode == 102) {

            if (resultCode == Activity.RESULT_OK) {
                Uri uri = intent.getData();


                final String path = FileChooserUtils.getPath(this, uri);
                sendFile(path);
                // The chosen file's path is shown in a toast after the send.
                Toast.makeText(this, path, Toast.LENGTH_SHORT).show();
            } else if (resultCode == Activity.RESULT_CANCELED) {

                Toast.makeText(this, R.string.file_selection_cancelled, Toast.LENGTH_SHORT).show();

            }

        } else if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {

                Log.d("MobileDialer", "On activity result ok for Video capture");
                Uri uri = intent.getData();

                // The video path is looked up from the returned content URI through the MediaStore
                // data column.
                capturePath = getRealPathFromUri(this, uri);

                Log.d("MobileDialer", "Current video path " + capturePath);
                sendFile(capturePath);

            } else if (resultCode == Activity.RESULT_CANCELED) {

                Toast.makeText(getApplicationContext(), R.string.video_capture_cancelled, Toast.LENGTH_SHORT)
                        .show();
                deleteLocalFile(capturePath);
                Log.d("MobileDialer", "Video capture canceled");
            }
        } else if (requestCode == 104) {

            if (resultCode == Activity.RESULT_OK) {
                final Uri uri = intent.getData();
                Log.d("MobileDialer", "Uri " + uri);
                final String path = FileChooserUtils.getPath(this, uri);
                Log.d("MobileDialer", "File path " + path);
                // Only a non-empty path that FileChooserUtils reports as local is sent; anything
                // else shows a toast.
                if (path != null && path.length()!=0 && FileChooserUtils.isLocal(path)) {
                    sendFile(path);
                } else {
                    Toast.makeText(this, R.string.selected_file_is_not_locally_stored, Toast.LENGTH_LONG).show();
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, R.string.image_selection_cancelled, Toast.LENGTH_SHORT)
                        .show();

            }
        }


        // Checked after the request-code branches and independently of them: a result carrying
        // this return action opens a chat with the picked number, reduced to digits and prefilled
        // with forwardText.
        if (intent!=null &&  intent.hasExtra("Return Action")   && intent.getStringExtra("Return Action").equals("PickFromMultipleContactsForText")) {
            final String phoneNo = intent.getStringExtra("NumberPicked");

            //attempt to create new conversation
            Intent startIntent = new Intent(this, SendMessageActivity.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startIntent.putExtra("number", phoneNo.replaceAll("\\D", ""));
            startIntent.putExtra("compose",forwardText);
            startActivity(startIntent);


        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        toggleOptions();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDismiss() {
        if(pickContactPending) {
            pickContactPending = false;
            // Create an intent to "pick" a contact, as defined by the content provider URI
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 100);
        }
    }
    /**
     * Returns the view's rectangle in screen coordinates, or null for a null view or when
     * getLocationOnScreen throws. For example, a 50x30 view at (100, 200) gives left 100, top 200,
     * right 150, bottom 230.
     */
    public static Rect getViewBounds(final View v) {

        Rect mRect = null;
        final int[] loc = new int[2];
        if (v != null) {
            try {
                v.getLocationOnScreen(loc);
            } catch (final NullPointerException e) {
                return mRect;
            }
            mRect = new Rect();
            mRect.left = loc[0];
            mRect.top = loc[1];
            mRect.right = mRect.left + v.getWidth();
            mRect.bottom = mRect.top + v.getHeight();
        }
        return mRect;
    }

    /**
     * A null path is ignored; the result of delete is not checked, and exceptions are only
     * printed.
     */
    private static void deleteLocalFile(String filePath) {
        if(filePath!=null) {
            try {
                File file = new File(filePath);
                file.delete();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the MediaStore data column from the first row of the query. getColumnIndexOrThrow
     * throws if the column is missing, and the cursor is closed in every case by the finally
     * block.
     */
    private static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
