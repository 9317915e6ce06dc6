/*
 * Runs the in-call screen. It shows the caller's number, name and photo, the accept/decline or
 * end-call buttons, a DTMF dialpad, audio toggles and two gain sliders, and turns each user action
 * into a local broadcast to the dialer through sendDialerBroadcast. The static helpers take the
 * activity as an argument and read or write its package-private fields. That shared state includes
 * speakerOn, pendingBluetoothStart (set by markPendingBluetoothStart and used once in onResume)
 * and the remembered slider label ids. onCreate registers the receiver and sensor listener and
 * takes the wake and Wi-Fi locks, and onDestroy undoes each of these.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.media.CallClock;
import com.elvalio.itelmobiledialer.media.MediaQuality;
import com.elvalio.itelmobiledialer.media.PacketStats;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppUtils;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.DtmfTonePlayer;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class CallFrameGUIActivity extends Activity implements SensorEventListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These statics outlive any one instance, so each new call screen zeroes them rather than
		// inheriting values left by an earlier one.
		speakerOn = false;
		dtmfCount = 0;
		CallClock.CLOCK_OFFSET = 0;
		MediaQuality.QUALITY = 0;
		
		// Saved so onDestroy can restore whichever volume stream was active before this screen
		// switched it to ring or voice call.
		previousVolumeStream = this.getVolumeControlStream();

		this.setContentView(R.layout.callframe);
		
		handler = new Handler();
		
		qualityBar = (LinearLayout) findViewById(R.id.quality_bar);
		qualityBar.setVisibility(View.INVISIBLE);
		linkQuality = (TextView) findViewById(R.id.link_quality);
		linkQualityImage = (ImageView) findViewById(R.id.link_quality_image);
		
		soundControlButton = (ImageView)findViewById(R.id.sound_control_button);
		soundControlPanel= (LinearLayout)findViewById(R.id.sound_control_panel);
		
		dialpadDrawer = (MultiDirectionSlidingDrawer)findViewById(R.id.dialpad_drawer);
		handleImage = (ImageView)findViewById(R.id.handle);
		// Each listener gets this activity so it can reach the package-private fields and the
		// static helpers below.
		dialpadDrawer.setOnDialtoneCloseListener(new DtmfCloseListener(this));
		dialpadDrawer.setOnDrawerCloseListener(new DrawerCloseListener(this));
		
		endCallButtonSpace = (LinearLayout) findViewById(R.id.endcall_button_space);
		acceptDeclineButtonSpace = (LinearLayout) findViewById(R.id.accept_decline_button_space);
		statusView = (TextView) findViewById(R.id.statustview);
		timerView = (TextView) findViewById(R.id.timertview);
		numberView = (TextView) findViewById(R.id.numtview);
		nameView = (TextView) findViewById(R.id.nametview);
		enterNumberView = (TextView) findViewById(R.id.enternumber);

		contactImage = (ImageView) findViewById(R.id.contact_image);
		
		muteButton = (ToggleButton) findViewById(R.id.mute_button);
		muteButton.setOnCheckedChangeListener(new MuteCheckListener(this));
		bluetoothButton = (ToggleButton) findViewById(R.id.bluetooth_button);
		bluetoothButton.setOnCheckedChangeListener(new BluetoothCheckListener(this));
		speakerButton = (ToggleButton) findViewById(R.id.speaker_button);
		speakerButton.setOnCheckedChangeListener(new SpeakerCheckListener(this));
		soundButton = (ToggleButton) findViewById(R.id.sound_button);
		soundButton.setOnCheckedChangeListener(new SoundCheckListener(this));
		
		muteButtonBack = (LinearLayout) findViewById(R.id.mute_button_back);
		bluetoothButtonBack = (LinearLayout) findViewById(R.id.bluetooth_button_back);
		speakerButtonBack = (LinearLayout) findViewById(R.id.speaker_button_back);
		soundButtonBack = (LinearLayout) findViewById(R.id.sound_button_back);
		
		inControl = (SeekBar)findViewById(R.id.in_control);
		inControl.setOnSeekBarChangeListener(new InControlSeekListener(this));
		outControl = (SeekBar)findViewById(R.id.out_control);
		outControl.setOnSeekBarChangeListener(new OutControlSeekListener(this));
		
		// enabled is a final false field, so this branch always runs and the link-quality text and
		// icon start hidden.
		if(!enabled){
			linkQuality.setVisibility(View.GONE);
			linkQualityImage.setVisibility(View.GONE);
		}

		// Buttons shown by platform level: below Gingerbread, mute and sound; from Gingerbread up
		// to before Honeycomb, mute and Bluetooth; Honeycomb and later, mute, speaker and
		// Bluetooth. Each button's background layout follows the visibility of its button.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
			muteButtonBack.setVisibility(View.VISIBLE);
			bluetoothButtonBack.setVisibility(View.GONE);
			speakerButtonBack.setVisibility(View.GONE);
			soundButtonBack.setVisibility(View.VISIBLE);

			muteButton.setVisibility(View.VISIBLE);
			bluetoothButton.setVisibility(View.GONE);
			speakerButton.setVisibility(View.GONE);
			soundButton.setVisibility(View.VISIBLE);

		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD
				&& android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			muteButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.GONE);
			bluetoothButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.GONE);
			
			muteButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.GONE);
			
		} else {
			muteButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.VISIBLE);
			bluetoothButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.GONE);
			
			muteButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.VISIBLE);
			bluetoothButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.GONE);
		}
		
		dtmfTone = new DtmfTonePlayer();
		
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Default layout is accept/decline; the from_dialer extra below may switch it to the
		// end-call button.
		acceptDeclineButtonSpace.setVisibility(View.VISIBLE);
		endCallButtonSpace.setVisibility(View.GONE);

		// Registered here and unregistered in onDestroy; the two calls must stay paired on the
		// same receiver field.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				broadcastReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));

		// "incoming" keeps accept/decline and points the volume keys at the ring stream;
		// "outgoing" moves to the end-call layout; a missing or other value keeps the default
		// layout and leaves the status text unchanged.
		String whichActivity = getIntent().getStringExtra("from_dialer");
		
		if (whichActivity != null) {
			if (whichActivity.compareTo("incoming") == 0) {
				statusView.setText( getString(R.string.incoming_call) );
				this.setVolumeControlStream(AudioManager.STREAM_RING);
	
				findViewById(R.id.endcall_button_space).setVisibility(View.INVISIBLE);
				findViewById(R.id.accept_decline_button_space).setVisibility(View.VISIBLE);
			} else if (whichActivity.compareTo("outgoing") == 0) {
				statusView.setText( getString(R.string.calling) );
				showOutgoingControls();
				
			}
		}
		
		String number = getIntent().getStringExtra("number");
		numberView.setText(number);
		
		String name = ContactHelper.getContactName(this, number);
		
		// No matching contact falls back to the localized unknown label.
		if (name == null) {
			name = this.getString(R.string.unknown);
		}
		
		nameView.setText(name);
		
		// A decoded bitmap is preferred; failing that a photo URI is tried; with neither, the
		// image from the layout stays.
		Bitmap photo = ContactHelper.getContactPhoto(this, number);
		
		if (photo == null) {
			Uri imageUri = ContactHelper.getContactPhotoUri(this, number);
			if (imageUri != null) {
				contactImage.setImageURI(imageUri);
			}
		} else {
			contactImage.setImageBitmap(photo);
		}
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		
		// A failure here is swallowed and leaves wakeLock null, which is why the acquire and
		// release below check for null.
		try {
			wakeLock = pm.newWakeLock( PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MobileDialer");
		} catch (Exception e) {
		}
		
		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		
		// When fromDialogue is true the accept broadcast goes out during creation, before the
		// sensor listener and locks are set up.
		if (this.getIntent().getBooleanExtra("fromDialogue", false)) {
			acceptCall();
			
		}
		// Passing handler delivers sensor events on the thread that created it, the one running
		// onCreate.
		sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
		if (wakeLock != null) {
			wakeLock.acquire();
		}

		// These window flags let the call screen appear over the lock screen, wake the display and
		// keep it on for the whole call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Held for the life of the activity and released in onDestroy; if it cannot be created,
		// the error is logged and the call goes on without it.
		try {
			WifiManager wm = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "MobileDialer");
			wifiLock.acquire();
		} catch (Exception e) {
			Log.e("MobileDialer", "WifiLock: ", e);
		}
	}
	
	
	
	
	public void onClick(View view) {
		// Dispatches by view id; ids not listed fall through to default and do nothing.
		switch (view.getId()) {
			case R.id.endcall_button:
				// Ending a call and declining one both send the same reject command.
				rejectCall();
				
				break;
			case R.id.accept_button:
				acceptCall();
				
				break;
			case R.id.decline_button:
				rejectCall();
				
				break;
				
			// Both ids toggle the gain panel; soundControlVisible starts false, so the first press
			// shows the panel and switches the icon to gain_on.
			case R.id.sound_control_button:
			case R.id.close_button:
				if (soundControlVisible == false) {
					soundControlButton.setImageResource(R.drawable.gain_on);
					soundControlPanel.setVisibility(View.VISIBLE);
				}
				else {
					soundControlButton.setImageResource(R.drawable.gain_off);
					soundControlPanel.setVisibility(View.GONE);
				}
					
					soundControlVisible = !soundControlVisible;
				
				break;
			
			// Each dialpad key does three things: broadcasts its character as send_dtmf, appends
			// it to the entered-digits text and plays its tone. Digits use their own value as the
			// tone index, star uses 10 and hash 11.
			case R.id.cp_one:
				sendDialerBroadcast("send_dtmf", "1");
				enterNumberView.setText(enterNumberView.getText().toString()+"1");
				dtmfTone.playTone(1);
				break;
			case R.id.cp_two:
				sendDialerBroadcast("send_dtmf", "2");
				enterNumberView.setText(enterNumberView.getText().toString()+"2");
				dtmfTone.playTone(2);
				break;
			case R.id.cp_three:
				sendDialerBroadcast("send_dtmf", "3");
				enterNumberView.setText(enterNumberView.getText().toString()+"3");
				dtmfTone.playTone(3);
				break;
			case R.id.cp_four:
				sendDialerBroadcast("send_dtmf", "4");
				enterNumberView.setText(enterNumberView.getText().toString()+"4");
				dtmfTone.playTone(4);
				break;	
			case R.id.cp_five:
				sendDialerBroadcast("send_dtmf", "5");
				enterNumberView.setText(enterNumberView.getText().toString()+"5");
				dtmfTone.playTone(5);
				break;	
			case R.id.cp_six:
				sendDialerBroadcast("send_dtmf", "6");
				enterNumberView.setText(enterNumberView.getText().toString()+"6");
				dtmfTone.playTone(6);
				break;	
			case R.id.cp_seven:
				sendDialerBroadcast("send_dtmf", "7");
				enterNumberView.setText(enterNumberView.getText().toString()+"7");
				dtmfTone.playTone(7);
				break;
			case R.id.cp_eight:
				sendDialerBroadcast("send_dtmf", "8");
				enterNumberView.setText(enterNumberView.getText().toString()+"8");
				dtmfTone.playTone(8);
				break;
			case R.id.cp_nine:
				sendDialerBroadcast("send_dtmf", "9");
				enterNumberView.setText(enterNumberView.getText().toString()+"9");
				dtmfTone.playTone(9);
				break;	
			case R.id.cp_star:
				sendDialerBroadcast("send_dtmf", "*");
				enterNumberView.setText(enterNumberView.getText().toString()+"*");
				dtmfTone.playTone(10);
				break;	
			case R.id.cp_zero:
				sendDialerBroadcast("send_dtmf", "0");
				enterNumberView.setText(enterNumberView.getText().toString()+"0");
				dtmfTone.playTone(0);
				break;	
			case R.id.cp_hash:
				sendDialerBroadcast("send_dtmf", "#");
				enterNumberView.setText(enterNumberView.getText().toString()+"#");
				dtmfTone.playTone(11);
				break;	
			default:
				break;
		}

	}


	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, before the call-state check below.
		AppUtils.onCallScreenResumed();
		
		// When SIPProvider reports READY the screen closes at once instead of showing stale
		// controls.
		if(SIPProvider.callState == CallState.READY){
			finish();
			
		}else{
			// pendingBluetoothStart is set through markPendingBluetoothStart. On Honeycomb and
			// later with the adapter on, it asks for a headset profile proxy; if the adapter is
			// off, it unchecks the button. The flag is then cleared either way, so the request is
			// handled once.
			if (pendingBluetoothStart && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && bluetoothAdapter.isEnabled()) {
				profileListener = new BluetoothProfileListener(this);
				bluetoothAdapter.getProfileProxy(this, profileListener, BluetoothProfile.HEADSET);
			} else if (pendingBluetoothStart && !bluetoothAdapter.isEnabled()) {
				bluetoothButton.setChecked(false);
			}
			pendingBluetoothStart = false;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Restores the previous volume stream, then sends a stop command for each toggle still
		// checked, so speaker, mute or Bluetooth does not stay active after the screen closes.
		setVolumeControlStream(previousVolumeStream);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		
		if (speakerButton.isChecked()) {
			sendDialerBroadcast("from_call", "stop_speaker");
		}

		if (muteButton.isChecked()) {
			sendDialerBroadcast("from_call", "stop_mute");
		}

		if (bluetoothButton.isChecked()) {
			sendDialerBroadcast("from_call", "stop_bluetooth");
		}
		
		sensorManager.unregisterListener(this);
		
		// Release only when held, since creating or acquiring either lock may have failed in
		// onCreate.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		
		if(wifiLock != null && wifiLock.isHeld()){
			wifiLock.release();
		}

		super.onDestroy();
	}

	final void hideQualityBar(){
		// Hides the bar at once, then runs HideQualityTask on the handler 200 ms later.
		qualityBar.setVisibility(View.INVISIBLE);
		handler.postDelayed(new HideQualityTask(this), 200);
	}
	
	/**
	 * Static and volatile so its value is visible outside this instance and across threads;
	 * written by setSpeaker and reset to false in onCreate.
	 */
	public static volatile boolean speakerOn;


	final void sendDialerBroadcast(String intentExtra, String choice) {
		// Every command uses this one action with a single extra: key from_call for call control,
		// send_dtmf for keypad characters, and the command or character as the value.
		// LocalBroadcastManager keeps the broadcast inside the app process.
		Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		i.putExtra(intentExtra, choice);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The device's key map turns the key code into its number character. Digits, star, hash
		// and delete are consumed with no effect, the call key accepts and the end-call key
		// rejects. Every other key returns false, so the system still handles it.
		char num = KeyCharacterMap.load(event.getDeviceId()).getNumber( keyCode);

		if ( (num >= '0' && num <= '9') || num == '#' || num == '*' || keyCode == KeyEvent.KEYCODE_DEL ) {
				// dialpad key
				return true;
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			// call key
			acceptCall();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
			// end call key
			rejectCall();
			return true;
		} else {
			return false;
		}
	}
	
	private void acceptCall(){
		sendDialerBroadcast("from_call", "accept");
	}
	
	private void rejectCall(){
		// Besides sending reject, also starts hiding the quality bar.
		sendDialerBroadcast("from_call", "reject");
		hideQualityBar();
	}

	final void showOutgoingControls(){
		// Points the volume keys at the voice-call stream and swaps accept/decline for the
		// end-call button.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		findViewById(R.id.accept_decline_button_space).setVisibility(View.INVISIBLE);
		findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	// Proximity sensor: hide the content and go fullscreen while the phone is held to the ear
	@Override
	public void onSensorChanged(SensorEvent event) {
		// A reading above 0 counts as far: content shown and fullscreen cleared. A reading of 0 or
		// less counts as near: content hidden and fullscreen set, so the face cannot press
		// buttons. For example, a reading of 0 hides the layout.
		Window mywindow =  getWindow();
	    WindowManager.LayoutParams lp =  getWindow().getAttributes();
	    
	    ViewGroup contentParent = (ViewGroup)mywindow.getDecorView().findViewById(android.R.id.content);
	    // The first child of the content frame is the root of the callframe layout set in
	    // onCreate.
	    View content = contentParent.getChildAt(0);
	    
		 if (event.values[0] > 0) {
		 	lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		 	content.setVisibility(View.VISIBLE);
		 } else {
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			content.setVisibility(View.INVISIBLE);
		 }
		 
		 mywindow.setAttributes(lp);
		
	}

	/**
	 * Turning off shows a toast and sends stop_bluetooth. Turning on takes one of three paths: if
	 * the adapter is disabled, ask the user to enable it with request code 100; on Honeycomb and
	 * later, request a headset profile proxy; on older platforms, send start_bluetooth directly.
	 */
	final void setBluetooth(boolean on) {
		if (on) {
			if (!bluetoothAdapter.isEnabled()) {
				// ask the user to switch bluetooth on, continued in onActivityResult
				startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 100);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				profileListener = new HeadsetProfileListener(this);
				bluetoothAdapter.getProfileProxy(this, profileListener, BluetoothProfile.HEADSET);
			} else {
				Toast.makeText(this, getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
				sendDialerBroadcast("from_call", "start_bluetooth");
			}
		} else {
			Toast.makeText(this, getString(R.string.bluetooth_off), Toast.LENGTH_SHORT).show();
			sendDialerBroadcast("from_call", "stop_bluetooth");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 matches the enable request in setBluetooth. On OK the adapter is now
		// on, so setBluetooth(true) takes one of its other paths; on cancel the button is
		// unchecked.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				setBluetooth(true);
			} else {
				bluetoothButton.setChecked(false);
			}
		}
	}

	// Resets the previously highlighted level label of the given seek bar to white
	static void clearLevelHighlight(CallFrameGUIActivity activity, SeekBar bar) {
		// Label ids are kept as names and resolved at run time with getIdentifier. Any bar other
		// than in_control is treated as the out bar, and a null id is skipped.
		String labelId;
		if (bar.getId() == R.id.in_control) {
			labelId = activity.inControlId;
		} else {
			labelId = activity.outControlId;
		}
		if (labelId != null) {
			((TextView) activity.findViewById(activity.getResources().getIdentifier(labelId, "id", activity.getPackageName())))
					.setTextColor(Color.WHITE);
		}
	}

	// Remembers and highlights in green the level label of the given seek bar
	static void highlightLevel(CallFrameGUIActivity activity, SeekBar bar, int level) {
		// For example, level 3 on the in bar builds in_control_3, stores it for the next
		// clearLevelHighlight and turns that label green. The level must match a label id present
		// in the layout.
		String labelId;
		if (bar.getId() == R.id.in_control) {
			labelId = "in_control_" + level;
			activity.inControlId = labelId;
		} else {
			labelId = "out_control_" + level;
			activity.outControlId = labelId;
		}
		((TextView) activity.findViewById(activity.getResources().getIdentifier(labelId, "id", activity.getPackageName())))
				.setTextColor(Color.GREEN);
	}

	static int resetDtmfCount(CallFrameGUIActivity activity) {
		// Sets the counter to zero and returns that same value.
		activity.dtmfCount = 0;
		return 0;
	}

	static boolean markPendingBluetoothStart(CallFrameGUIActivity activity) {
		// Sets the flag that onResume checks and returns true.
		activity.pendingBluetoothStart = true;
		return true;
	}

	static void setMute(CallFrameGUIActivity activity, boolean on) {
		if (on) {
			// true sends start_mute and false sends stop_mute; no local state is kept here.
			activity.sendDialerBroadcast("from_call", "start_mute");
		} else {
			activity.sendDialerBroadcast("from_call", "stop_mute");
		}
	}

	static void setSpeaker(CallFrameGUIActivity activity, boolean on) {
		// Keeps the static speakerOn in step with the command sent to the dialer.
		if (on) {
			activity.sendDialerBroadcast("from_call", "start_speaker");
			speakerOn = true;
		} else {
			activity.sendDialerBroadcast("from_call", "stop_speaker");
			speakerOn = false;
		}
	}

	static void setSound(CallFrameGUIActivity activity, boolean off) {
		// The parameter means off: true sends stop_sound and false sends start_sound.
		if (off) {
			activity.sendDialerBroadcast("from_call", "stop_sound");
		} else {
			activity.sendDialerBroadcast("from_call", "start_sound");
		}
	}

	// Shows the link quality from the share of missing packets
	static void updateLinkQuality(CallFrameGUIActivity activity) {
		// With no packets received it shows the network-error text and busy icon without resetting
		// the counters. Otherwise the missing count is divided by 5 with integer division and both
		// counters are reset.
		if (PacketStats.getReceivedCount() == 0) {
			activity.linkQuality.setText(activity.getString(R.string.quality_network_error));
			activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
		} else {
			int missingPercent = PacketStats.getMissingCount() / 5;
			PacketStats.resetReceivedCount();
			PacketStats.resetMissingCount();
			Log.i("alex", "missing % is " + missingPercent);
			// Worked thresholds: 90 missing gives 18, good; 150 gives 30, medium; 250 gives 50,
			// poor.
			if (missingPercent <= 20) {
				activity.linkQuality.setText(activity.getString(R.string.quality_good));
				activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_online);
			} else if (missingPercent <= 40) {
				activity.linkQuality.setText(activity.getString(R.string.quality_medium));
				activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_away);
			} else {
				activity.linkQuality.setText(activity.getString(R.string.quality_poor));
				activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
			}
			// Both views end hidden after the text and icon are set.
			activity.linkQuality.setVisibility(View.GONE);
			activity.linkQualityImage.setVisibility(View.GONE);
		}
	}
	

	private WifiManager.WifiLock wifiLock;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	LinearLayout qualityBar;
	TextView linkQuality;
	ImageView linkQualityImage;
	
	private ImageView contactImage;
	
	private ToggleButton muteButton;
	ToggleButton bluetoothButton;
	private ToggleButton speakerButton;
	private ToggleButton soundButton;
	
	private LinearLayout muteButtonBack;
	private LinearLayout bluetoothButtonBack;
	private LinearLayout speakerButtonBack;
	private LinearLayout soundButtonBack;
	
	private int previousVolumeStream;
	private Handler handler;
	private int lastState = 1;
	private final boolean enabled = false;
	
	BluetoothAdapter bluetoothAdapter = null;
	BluetoothHeadset bluetoothHeadset;
	boolean pendingBluetoothStart = false;
	int bluetoothState = BluetoothHeadset.STATE_DISCONNECTED;
	PowerManager.WakeLock wakeLock;
	TextView timerView;
	int retryCount;
	int extraCount;
	
	private BluetoothProfile.ServiceListener profileListener;
	
	private BluetoothDevice bluetoothDevice = null;
	
	private MultiDirectionSlidingDrawer dialpadDrawer;
	ImageView handleImage;
	
	private LinearLayout endCallButtonSpace;
	private LinearLayout acceptDeclineButtonSpace;
	
	TextView statusView;
	private TextView numberView;
	private TextView nameView;
	private TextView enterNumberView;
	
	private ImageView soundControlButton;
	private ViewGroup soundControlPanel;
	private boolean soundControlVisible = false;
	
	private SeekBar inControl;
	private SeekBar outControl;

	DtmfTonePlayer dtmfTone;
	
	/**
	 * Starting at level 1 means the first clearLevelHighlight whitens the level-1 label.
	 */
	String inControlId = "in_control_1";
	String outControlId = "out_control_1";

	/**
	 * Built with this activity as a field initializer; registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver broadcastReceiver = new CallReceiver(this);
	int dtmfCount =0; 	
	private final int maxCount = 5;
}
