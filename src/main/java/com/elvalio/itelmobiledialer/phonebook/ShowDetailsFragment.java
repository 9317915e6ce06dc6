/*
 * Shows one contact's name, photo, favorite star and phone numbers, read from a Bundle holding
 * "name" and "_id". The bundle comes from the fragment arguments or, failing that, the saved
 * "dataKey" bundle. With neither, emptyState is set and the view stays blank until showDetails
 * fills it. The call, SMS and IMS buttons send a local broadcast carrying the digits of number. A
 * receiver is registered for the dialpad filter while the fragment lives.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.ParallaxScrollView;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.ResumeHandler;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;

public class ShowDetailsFragment extends Fragment  implements View.OnClickListener{

	private  View rootView=null;
	private TextView displayNameView=null; 
	private ImageView photoView;
	
	ParallaxScrollView scrollView;
	private ListView phoneList=null;
	private ImageButton favButton=null, editButton=null;
	/**
	 * The bundle currently shown; onSaveInstanceState stores it under "dataKey" so a recreated
	 * view shows the same contact.
	 */
	private Bundle details=null;
	private String name=null; 
	/**
	 * -1 when the bundle has no "_id"; it is passed as text to the phone-number and favorite
	 * lookups.
	 */
	Long contactId=null;
	private Handler handler;
	
	private LinearLayout optionsLayout=null;
	private ImageButton callButton=null, smsButton=null, imsButton=null;
	String number="";
	private Bitmap photo=null;
	
	/**
	 * Static flags shared by all instances: detailsUpdated is set by showDetails, and emptyState
	 * is set in onCreateView.
	 */
	public static boolean detailsUpdated=false;
	public static boolean emptyState=false;
	private BroadcastReceiver dialerReceiver=new DialerIntentReceiver(this);
	
	@Override
	public final void onStart(){
		super.onStart();
	}
	
	@SuppressLint("NewApi")
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView=inflater.inflate(R.layout.phonebook_show_details, container, false);
			
		// arguments take precedence over the saved state
		Bundle b = getArguments()!=null? getArguments(): 
			( savedInstanceState!= null? savedInstanceState.getBundle("dataKey") : null );
			
		emptyState = (b==null);

		if(!emptyState){
			details=b;
			name = details.getString("name");
			contactId = details.getLong("_id",-1);
		}
		
		// The handler is bound to the main looper, so posted work runs on the UI thread.
		handler = new Handler(getActivity().getMainLooper());
		
		optionsLayout = (LinearLayout) rootView.findViewById(R.id.show_options_layout);
		
		callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		
		smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		
		imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);
		
		// The options bar starts hidden, and onClick hides it again after any button press.
		optionsLayout.setVisibility(View.GONE);
		
		// This is unregistered in onDestroy. Keep the two paired so each created view has exactly one
		// registration.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dialerReceiver,
				  new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		
		displayNameView = (TextView) rootView.findViewById(R.id.display_name);
		phoneList = (ListView) rootView.findViewById(R.id.phoneno);
		favButton = (ImageButton) rootView.findViewById(R.id.fav);
		editButton = (ImageButton) rootView.findViewById(R.id.edit);
		favButton.setOnClickListener (new FavoriteClickListener (this) ) ;
		editButton.setOnClickListener( new EditClickListener (this) );

		photoView = (ImageView) rootView.findViewById (R.id.contact_image);	
		
		if(!emptyState){
			
			 // The scroll view is looked up here only when there is data; loadPhoto looks it up
			 // itself when the field is null, so showDetails also works on a view created empty.
			 scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);
			 loadPhoto();
		}		
		
		if(!emptyState){
			
			updateFavIcon();
			//setup List of phone numbers
			ArrayList <Object[]> listValues = ContactUtils.getPhoneNumbers(getActivity(), contactId+"");
			displayNameView.setText(name);
			phoneList.setAdapter( new ContactsListAdapter(this, getActivity(), listValues));
		}
		
		return rootView;
	}
	
	/**
	 * Sets the star from the favorite lookup; if the lookup throws, the error is logged and the
	 * star shows as not favorite.
	 */
	final void updateFavIcon(){
		boolean isFav=false;
		try {
			isFav=ContactUtils.isFavorite(getActivity(), contactId + "");
		} catch (Exception e) {
			Log.e("ShowDetailsActivity", "Could not load favourite data. cause ("+e.getMessage()+")");
		}
		
		if(isFav) favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		else favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
	}
	
	public void onCall(View view) {
	}
	
	public void onSMS(View view) {
	}
	
	public void onChat(View view) {
	}
	
	@Override
	public final void onDestroy() {
		// The receiver is unregistered before super.onDestroy, matching the one registration made
		// in onCreateView.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dialerReceiver);
		super.onDestroy();
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		ResumeHandler.handleResume();
	}
	
	@Override
	public void onClick(View view) {
		// Non-digits are stripped before sending, e.g. "+1 (555) 010-0199" becomes "15550100199".
		number=number.replaceAll("\\D", "");
		switch (view.getId()) {
			
			case R.id.call_button:
				broadcastAction("startcall",number);
				Log.d("Call", number);
			break;
			
			case R.id.sms_button:
				broadcastAction("startsms",number);
				Log.d("Call", number);
			break;
			
			case R.id.ims_button:
				broadcastAction("startims",number);
				Log.d("Call", number);
			break;
		
			default:
			break;
		}
		// The options bar is hidden after every click, including ids that match no case.
		optionsLayout.setVisibility(View.GONE);
	}
	
	private void broadcastAction(String action, String value) {
		// The action name is the extra key and the number is its value, so a receiver tells the
		// request type apart by which extra is present.
		final Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(action, value);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}
	
	private void loadPhoto(){
		// API levels above Ice Cream Sandwich use getContactPhoto; older ones use the legacy
		// lookup.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			photo = ContactUtils.getContactPhoto(getActivity(), contactId);
		}else{
			photo = ContactUtils.getContactPhotoLegacy(getActivity(), contactId);
		}
		
		// With no photo, the placeholder replaces the previous contact's photo.
		if(photo!=null){
			
			photoView.setImageBitmap(photo);
		} else {
			photoView.setImageResource(R.drawable.pic_phonebook_no_image);
		}
		
		if(scrollView == null){	
			scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);
		}
		scrollView.setParallaxImage(photoView);
	}
	
	/**
	 * Needs the view to exist already, since it writes to displayNameView, phoneList and
	 * photoView; it sets detailsUpdated but leaves emptyState unchanged.
	 */
	public final void showDetails(Bundle args){
		detailsUpdated=true;
		details=args;
		
		
		name = details.getString("name");
		contactId = details.getLong("_id",-1);
		
		updateFavIcon();
		//setup List of phone numbers
		ArrayList <Object[]> listValues = ContactUtils.getPhoneNumbers(getActivity(), contactId+"");
		displayNameView.setText(name);
		phoneList.setAdapter( new ContactsListAdapter(this, getActivity(), listValues) );
		loadPhoto();
	}
	
	@Override
	public final void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		// Saves only when a contact is shown, so a recreated fragment without arguments starts in
		// the empty state.
		if(details!=null)savedInstanceState.putBundle("dataKey", details);
		
	}

}
