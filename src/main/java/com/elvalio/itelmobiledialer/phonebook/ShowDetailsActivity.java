/*
 * Shows one contact's name, phone numbers and a header photo. The photo is cropped to a 160 dp
 * strip that opens wider while the user drags down. onCreate reads the "name", "_id" and "lookup"
 * extras and loads numbers and photo through ContactHelper. It scales the photo to screen width
 * and keeps both the full scaled bitmap and its centred crop. The call, SMS and IMS buttons send a
 * local broadcast and close the activity. A dialpad receiver stays registered for the activity's
 * lifetime.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.AppUtils;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ShowDetailsActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener {

	/**
	 * Multiplies by densityDpi/160: 160 dp at 320 dpi gives 320 px. Results below 1 are raised to
	 * 1, so a size is never zero.
	 */
	private static float dpToPx(float dp, Context context) {
		float px = dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
		return (px < 1) ? 1 : px;
	}

	private GestureDetector gestureDetector;

	private float screenWidth; //px
	private float screenHeight; //px

	private ImageButton favButton = null;
	private String name = null;
	private String lookupKey = null;
	ListView phoneNumberList;
	/**
	 * Read from the "_id" extra, with -1 when it is absent. It is appended to a string for
	 * ContactHelper, so an absent extra becomes "-1".
	 */
	Long contactId = null;
	/**
	 * Package-visible and empty at the start. onClick strips it to digits before broadcasting.
	 */
	String number = "";

	/**
	 * Hidden in onCreate. Back hides it again and re-enables clicks on phoneNumberList.
	 */
	LinearLayout optionsLayout = null;
	private LinearLayout detailsLayout = null;

	private ImageButton callButton = null;
	private ImageButton smsButton = null;

	private ImageButton imsButton = null;


	private ImageView contactImage;
	/**
	 * fullImage is the photo scaled to screen width. croppedImage is the centred strip shown at
	 * rest and restored when the finger lifts.
	 */
	private Bitmap fullImage = null;
	private Bitmap croppedImage = null;
	private float scaledHeight;
	/**
	 * Rows trimmed from both top and bottom of fullImage; the shown height is the full height
	 * minus twice this value.
	 */
	private int scrollOffset;

	/**
	 * Set by onScroll. onTouchEvent clears it on release and restores the resting crop.
	 */
	private boolean scrolling = false;

	private Handler handler;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.phonebook_show_details);

		handler = new Handler(getMainLooper());

		name = getIntent().getStringExtra("name");
		contactId = getIntent().getLongExtra("_id", -1);
		lookupKey = getIntent().getStringExtra("lookup");

		optionsLayout = (LinearLayout)findViewById(R.id.show_options_layout);
		callButton = (ImageButton)optionsLayout
				.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton)optionsLayout
				.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);

		imsButton = (ImageButton)optionsLayout
				.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);

		optionsLayout.setVisibility(View.GONE);

		detailsLayout = (LinearLayout)findViewById(R.id.show_details);

		// The field initialiser runs during construction, so dialpadReceiver is non-null here. It
		// is unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(
						dialpadReceiver,
						new IntentFilter(
								"com.elvalio.dialer.dialpad_intent_filter"));

		favButton = (ImageButton)findViewById(R.id.fav);
		favButton.setOnClickListener(new FavouriteClickListener(this));
		updateFavouriteButton();

		ArrayList phoneNumbers = ContactHelper.getPhoneNumbers(this, contactId + "");

		Display display = getWindowManager().getDefaultDisplay();
		Point screenSize = new Point();

		// Display.getSize exists from API 13; older versions use the width and height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			display.getSize(screenSize);

			screenWidth = screenSize.x;
			screenHeight = screenSize.y;
		}
		else
		{
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}

		gestureDetector = new GestureDetector(this, this);
		contactImage = (ImageView)findViewById(R.id.contact_image);
		// The minimum height matches the 160 dp strip the crop aims for.
		contactImage.setMinimumHeight((int)dpToPx(160, this));

		Uri mPhotoUri = ContactHelper.getPhotoUri(this, contactId);
		if (mPhotoUri == null) {
			fullImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.pic_phonebook_no_image);
		} else {
			BufferedInputStream buf;
			try {
				InputStream inputStream = getContentResolver()
						.openInputStream(mPhotoUri);
				buf = new BufferedInputStream(inputStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				buf = null;
			}
			// Whether the stream failed to open or held no decodable image, a null result switches
			// to the placeholder below.
			fullImage = BitmapFactory.decodeStream(buf);
			try {
				if (buf != null) buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (fullImage == null) {
				fullImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.pic_phonebook_no_image);
			}
		}

		float scale = 1;

		// Scales the photo to screen width, keeping its aspect ratio. For example, a 540×400 photo
		// on a 1080 px wide screen gets scale 2 and scaledHeight 800.
		if (fullImage.getWidth() != screenWidth)
		{
			scale = screenWidth / fullImage.getWidth();
		}

		scaledHeight = fullImage.getHeight() * scale;

		fullImage = Bitmap.createScaledBitmap(fullImage, (int)screenWidth, (int)scaledHeight, false);

		// Crop the scaled image vertically around its centre
		scrollOffset = (int)((scaledHeight - dpToPx(160, this)) / 2);

		// Continuing the example at 320 dpi: offset = (800 - 320) / 2 = 240, leaving 800 - 480 =
		// 320 rows. A photo shorter than the strip gives a negative offset, which is clamped to 0
		// so the whole photo is shown.
		if (scrollOffset <= 0)
		{
			scrollOffset = 0;
		}

		croppedImage = Bitmap.createBitmap(fullImage, 0, scrollOffset, fullImage.getWidth(), fullImage.getHeight() - (scrollOffset * 2));

		contactImage.setImageBitmap(croppedImage);
		TextView contactName = (TextView)findViewById(R.id.display_name);
		phoneNumberList = (ListView)findViewById(R.id.phoneno);


		contactName.setText(name);
		phoneNumberList.setAdapter(new PhoneNumberAdapter(this, this, phoneNumbers));

	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		AppUtils.activityLeft();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.activityResumed();
	}

	/**
	 * Any exception from the lookup is logged and the contact is treated as not a favourite. The
	 * star is then drawn on or off to match.
	 */
	final void updateFavouriteButton() {
		boolean isFavourite = false;

		try {

			isFavourite = ContactHelper.isFavourite(this, contactId + "");
		} catch (Exception ex) {
			Log.e("ShowDetailsActivity",
					"Could not load favourite data. cause (" + ex.getMessage()
							+ ")");
		}
		if (isFavourite) {
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);

		} else {
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(
						dialpadReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver dialpadReceiver = new DialpadReceiver(this);

	/**
	 * The first back press with the options bar open only closes it. The next one finishes the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		if (optionsLayout.getVisibility() == View.VISIBLE) {

			optionsLayout.setVisibility(View.GONE);
			phoneNumberList.setClickable(true);

		} else {
			super.onBackPressed();
		}
	}


	/**
	 * Returning true marks the down event as consumed, so the detector goes on to report the
	 * scroll.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(
			final MotionEvent e1,
			final MotionEvent e2,
			final float velocityX,
			final float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * distanceY is negative while the finger moves down. Each such event lowers scrollOffset by 5
	 * dp (10 px at 320 dpi), showing 10 more rows at both the top and bottom. Once the offset is
	 * below one step, the strip stops growing, so the offset never goes negative. Each step builds
	 * a new bitmap from fullImage.
	 */
	@Override
	public boolean onScroll(
			final MotionEvent e1,
			final MotionEvent e2,
			final float distanceX,
			final float distanceY) {

		scrolling = true;

		int scrollStep = (int)dpToPx(5, this);

		if (distanceY < 0 && scrollOffset >= scrollStep)
		{
			scrollOffset -= scrollStep;
			contactImage.setImageBitmap(Bitmap.createBitmap(fullImage, 0, scrollOffset, fullImage.getWidth(), fullImage.getHeight() - (scrollOffset * 2)));
		}

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public void onClick(View v) {

		// Every non-digit is removed before use, so "+44 20 1234" becomes "44201234".
		number = number.replaceAll("\\D", "");
		switch (v.getId()) {
			case R.id.call_button:
				broadcastAction ("startcall", number);
				finish();

				Log.d("Call", number);

				break;







			case R.id.sms_button:
				broadcastAction ("startsms", number);
				finish();

				Log.d("Call", number);
				break;

			case R.id.ims_button:
				broadcastAction ("startims", number);
				finish();

				Log.d("Call", number);
				break;


		}
	}

	/**
	 * Sends one intent with a fixed action, carrying the number under a key named by the action.
	 * Going through LocalBroadcastManager keeps it within this app's process.
	 */
	private void broadcastAction (String action, String nameOrNumber) {
		Intent intent = new Intent(
				"com.elvalio.itelmobiledialer.dialerguiintent");

		intent.putExtra(action, nameOrNumber);

		LocalBroadcastManager.getInstance(this)
				.sendBroadcast(intent);
	}


	/**
	 * On release after a drag, the offset is reset to the centred value and the stored
	 * croppedImage comes back. Every event is passed to gestureDetector, and its result is
	 * returned.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Log.d("Debug", "on Up");

			if (scrolling)
			{
				scrolling = false;
				scrollOffset = (int)((scaledHeight - dpToPx(160, this)) / 2);

				contactImage.setImageBitmap(croppedImage);
			}
		}
		return gestureDetector.onTouchEvent(event);
	}
}
