/*
 * Hosts the phone book fragments inside a parent RootActivity. The layout has either a
 * fragment_container or a fixed showdetails_fragment. Contact selections arrive through
 * showDetails, which refreshes the fixed details fragment or swaps a new one into the container on
 * the back stack. Back presses first close the details options bar, then pop the details, and
 * otherwise go to the parent's handleBackPressed.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

public class PhoneBookContainerActivity extends FragmentActivity implements OnContactSelectedListener {

	private PhoneBookFragment phoneBookFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_book_container);
		
			// A fragment_container means the list and the details share one slot. Without it, the
			// details fragment is fixed in the layout and the title is hidden.
			if (findViewById(R.id.fragment_container) != null) {
				
				// After recreation the fragment manager restores the list fragment itself. Adding
				// it again would create a duplicate.
				if (savedInstanceState == null) {
					
					phoneBookFragment = new PhoneBookFragment();
					// The list fragment gets the launching intent's extras as its arguments.
					phoneBookFragment.setArguments(getIntent().getExtras());

					// Add the fragment to the 'fragment_container' view
					getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, phoneBookFragment)
							.commit();
					
				}
				
			}
			else {

				// remove the Show Details title
				findViewById(R.id.title).setVisibility(View.GONE);
			}
    }
	
	
	
	/**
	 * Called when a contact is chosen. The details bundle goes to the existing details fragment or
	 * becomes the arguments of a new one.
	 */
	@Override
	public final void showDetails(Bundle details) {

			ShowDetailsFragment retrievedFrag =
					(ShowDetailsFragment)getSupportFragmentManager()
							.findFragmentById(R.id.showdetails_fragment);
			
			if (retrievedFrag != null) {
				retrievedFrag.showDetails(details);
			}
			
			else {
				// We need to switch views
				
				// Create the details fragment
				final ShowDetailsFragment detailsFragment =
						new ShowDetailsFragment();
				detailsFragment.setArguments(details);

				// Execute a transaction, replacing any existing
				// fragment
				// with this one inside the frame.
				final FragmentTransaction transaction =
						getSupportFragmentManager().beginTransaction();
				// The tag "showDetailsFragment" is what onBackPressed and hideShowOptions search
				// for when no fixed details fragment exists.
				transaction.replace(
						R.id.fragment_container,
						detailsFragment, "showDetailsFragment");

				// Add back Stack
				transaction.addToBackStack(null);

				transaction.commit();
			}
    }
	
	
	
	
	
	@Override
	public void onBackPressed() {
		
	// Details count as present if found by the fixed id or by the tag given in showDetails.
	boolean viewFragPresent =
				(getSupportFragmentManager()
						.findFragmentById(R.id.showdetails_fragment) != null || getSupportFragmentManager()
						.findFragmentByTag("showDetailsFragment") != null);
		
		if (viewFragPresent) {
			// Hide the option bar of the details page if it is showing.
			View hideOptions = findViewById(R.id.show_options_layout);
			ListView phoneno = (ListView)findViewById(R.id.phoneno);
			
			// If the options view isn't in the current layout, control falls through to the
			// parent's back handling.
			if (hideOptions != null) {
				if (hideOptions.getVisibility() == View.VISIBLE) {
					hideOptions.setVisibility(View.GONE);
					phoneno.setClickable(true);
				} else
					super.onBackPressed();
				return;
			}
		}
		// The cast requires this activity to be embedded in a RootActivity. Every back press not
		// handled above goes there.
		RootActivity parent = (RootActivity)getParent();
		parent.handleBackPressed();
	}
	
	
	
	/*
	 * Hides the option bar of the details page, or goes back if it is hidden.
	 * */
	public final void hideShowOptions() {

		// Unlike onBackPressed, nothing is passed to the parent RootActivity. super.onBackPressed
		// is called directly, bypassing this class's override.
		boolean viewFragPresent =
			(getSupportFragmentManager()
					.findFragmentById(R.id.showdetails_fragment) != null || getSupportFragmentManager()
					.findFragmentByTag("showDetailsFragment") != null);
	
		if (viewFragPresent) {
			// Hide the option bar of the details page if it is showing.
			View hideOptions = findViewById(R.id.show_options_layout);
			ListView phoneno = (ListView)findViewById(R.id.phoneno);
			
			if (hideOptions != null) {
				if (hideOptions.getVisibility() == View.VISIBLE) {
					hideOptions.setVisibility(View.GONE);
					phoneno.setClickable(true);
				} else
					super.onBackPressed();
			}
		}
	}
	
	
}
