/*
 * Robolectric tests of the phonebook's three pager pages: contacts with search and side index,
 * subscribed numbers, and favourites. start() fills ContactsProviderStub, adds a presence row for
 * PEER and registers PEER, all before it launches the root activity and opens the phonebook tab,
 * so the screen's first queries already see that data. The tests check rows by their text and by
 * the resource ids their drawables were created from.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static com.elvalio.itelmobiledialer.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.AppHost;
import com.elvalio.itelmobiledialer.SipUser;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import contacts.ContactsProviderStub;

@RunWith(RobolectricTestRunner.class)
public class PhonebookTest {

    /**
     * Bob's number, also used for the presence row and for SipUser; the subscribed page is
     * expected to show it as the row's name.
     */
    static final String PEER = "8801000000001";
    AppHost host;
    ContactsProviderStub contacts;
    PhoneBookContainerActivity phonebook;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        contacts = ContactsProviderStub.install();
        // Cat has no phone number, so the contacts page is expected to list only three rows: Ann
        // Lee, Bob and dan. Ann Lee and Cat are starred, and they are the two favourites that
        // showFavourites expects.
        contacts.addContact("Ann Lee", new String[] { "+1 555-0100" }, new String[0], true, new byte[] { 1 });
        contacts.addContact("Bob", new String[] { PEER }, new String[0], false, null);
        contacts.addContact("Cat", new String[0], new String[] { "cat@example.org" }, true, null);
        contacts.addContact("dan", new String[] { "5550300" }, new String[0], false, null);
        ContentValues row = new ContentValues();
        row.put("number", PEER);
        // The tests expect this row to give PEER the presence_busy icon, both in Bob's contact row
        // and in the subscribed list.
        row.put("presencestate", 2);
        CallLogDatabase.getInstance(host.app).getWritableDatabase().insert("presence", null, row);
        // The far side registers with the softswitch, so it is a subscriber.
        new SipUser(host, PEER).close();
        RootActivity root = host.launch();
        phonebook = host.showTab(root, PhoneBookContainerActivity.class);
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * Finds a pager page by the tag format that FragmentPagerAdapter uses,
     * "android:switcher:<pager id>:<position>". The result is null until that page exists, which
     * is why the waits test for it. Position 0 is contacts, 1 is subscribed numbers and 2 is
     * favourites.
     */
    Fragment page(int position) {
        Fragment pager = phonebook.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    /**
     * Returns the resource id that the row's ImageView drawable was loaded from, read through the
     * drawable's Robolectric shadow.
     */
    static int imageOf(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void contactsPageShowsContactsWithNumbersPresenceAndFreeCall() {
        ContactsFragment page = (ContactsFragment) page(0);
        ListView list = page.contactsList;
        // Also waits for Bob's presence icon, so that the drawable checks below don't run before
        // presence has reached row 1.
        waitFor(() -> list.getChildCount() == 3 && list.getChildAt(1).findViewById(R.id.presence).getVisibility() == View.VISIBLE);
        assertEquals("Ann Lee", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("dan", ((TextView) list.getChildAt(2).findViewById(R.id.tvName)).getText().toString());
        assertEquals(android.R.drawable.presence_busy, imageOf(list.getChildAt(1), R.id.presence));
        // Bob's number is a registered subscriber, so row 1 gets the free-call icon, while dan's
        // row gets the transparent one.
        assertEquals(R.drawable.ic_phonebook_inaani, imageOf(list.getChildAt(1), R.id.callfree));
        assertEquals(R.drawable.ic_phonebook_transparent, imageOf(list.getChildAt(2), R.id.callfree));
        assertEquals(R.drawable.pic_phonebook_no_image, imageOf(list.getChildAt(2), R.id.contact_image));
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.header).getVisibility());
    }

    @Test
    public void searchFiltersAndTheSideIndexJumpsToALetter() {
        ContactsFragment page = (ContactsFragment) page(0);
        ListView list = page.contactsList;
        // Expects one side-index entry for each initial of the three listed names: A, B and D.
        waitFor(() -> list.getChildCount() == 3 && page.sideIndex.getChildCount() == 3);
        // A touch at x 5, one pixel above the index's bottom edge, lands on the last entry, so the
        // popup should read D, the initial of dan.
        page.sideIndex.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, page.sideIndex.getHeight() - 1, 0));
        waitFor(() -> "D".equals(page.scrollText.getText().toString()));
        assertEquals(View.VISIBLE, page.scrollText.getVisibility());
        page.sideIndex.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 1, 0));
        assertEquals(View.INVISIBLE, page.scrollText.getVisibility());

        // Only Ann Lee contains "le". Searching for "zz" then matches nothing and also empties the
        // side index.
        page.searchBox.setText("le");
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Ann Lee", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        page.searchBox.setText("zz");
        waitFor(() -> list.getChildCount() == 0);
        assertEquals(0, page.sideIndex.getChildCount());

        // Tapping this button is expected to start the system insert screen for a new contact.
        page.getView().findViewById(R.id.add_contact).performClick();
        Intent insert = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(Contacts.CONTENT_URI, insert.getData());
    }

    @Test
    public void tabsShowFavouritesAndSubscribedNumbers() {
        showFavourites();
        // Straight from All again, after opening and leaving a contact's details.
        phonebook.findViewById(R.id.all_tab).performClick();
        ContactsFragment contacts = (ContactsFragment) page(0);
        waitFor(() -> contacts.contactsList.getChildCount() == 3);
        // Opening row 0, Ann Lee, must add the fragment tagged showDetailsFragment, and pressing
        // back must remove it before the favourites are checked again.
        contacts.contactsList.getChildAt(0).performClick();
        waitFor(() -> phonebook.getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null);
        phonebook.onBackPressed();
        waitFor(() -> phonebook.getSupportFragmentManager().findFragmentByTag("showDetailsFragment") == null);
        showFavourites();

        TextView subscribedTab = (TextView) phonebook.findViewById(R.id.subscribed_numbers_tab);
        subscribedTab.performClick();
        // Selects pager position 1, then waits until that page's view exists before reading its
        // list.
        waitFor(() -> page(1) != null && page(1).getView() != null);
        assertEquals(1, ((ViewPager) phonebook.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(R.drawable.viewpager_tab_background_middle_selected, shadowOf(subscribedTab.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.viewpager_tab_background_left,
                shadowOf(phonebook.findViewById(R.id.all_tab).getBackground()).getCreatedFromResId());
        ListView numbers = (ListView) page(1).getView().findViewById(R.id.subscribed_numbers);
        // PEER is the only subscriber, so the list has one row, named by the number itself.
        waitFor(() -> numbers.getChildCount() == 1);
        assertEquals(PEER, ((TextView) numbers.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals(android.R.drawable.presence_busy, imageOf(numbers.getChildAt(0), R.id.presence));
        assertEquals(R.drawable.phonebook_list_background, shadowOf(numbers.getChildAt(0).getBackground()).getCreatedFromResId());
    }

    /** Taps the Favourites tab and waits for the starred contacts. */
    void showFavourites() {
        phonebook.findViewById(R.id.favourites_tab).performClick();
        // The pager must already be at position 2 right after the click, before any waiting.
        assertEquals(2, ((ViewPager) phonebook.findViewById(R.id.viewPager)).getCurrentItem());
        // Cat is listed even though she has only an e-mail address.
        waitFor(() -> page(2) != null && ((FavoritesFragment) page(2)).favoritesList.getChildCount() == 2);
        ListView favourites = ((FavoritesFragment) page(2)).favoritesList;
        assertEquals("Ann Lee", ((TextView) favourites.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("Cat", ((TextView) favourites.getChildAt(1).findViewById(R.id.tvName)).getText().toString());
    }
}
