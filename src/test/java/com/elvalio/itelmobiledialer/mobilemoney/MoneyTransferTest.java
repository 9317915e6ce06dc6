/*
 * Robolectric tests for the mobile-money transfer activity, run against a MoneyServer started on
 * the port read from the app's integer resource. A transfer moves through four steps: the report
 * page, the input page (where country, transaction type and account type spinners are filled from
 * the server), the confirmation page, and a password dialog followed by a result alert that
 * returns to the report. The helpers toInput, submit and confirm each advance one step and wait
 * for the next page, because page changes and server replies arrive asynchronously.
 * MoneyTransferActivity.mobileMoneyManager is static and holds the connection and the current
 * service data, which several tests inspect directly.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static com.elvalio.itelmobiledialer.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.AppHost;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contacts.ContactsProviderStub;
import money.MoneyServer;

@RunWith(RobolectricTestRunner.class)
public class MoneyTransferTest {

    AppHost host;
    MoneyServer money;
    MoneyTransferActivity activity;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        money = new MoneyServer(host.app.getResources().getInteger(R.integer.money_server_port));
        host.launch();
        activity = host.open(MoneyTransferActivity.class, null);
    }

    @After
    public void stop() {
        host.close();
        // The server is closed after the host, and each test gets a new one.
        money.close();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    ListView report() {
        return (ListView) activity.findViewById(R.id.report_list);
    }

    static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    /** From the report page to the input page, with the first country's services listed. */
    MoneyTransferInputFragment toInput() {
        activity.findViewById(R.id.new_transfer_button).performClick();
        // The fragment is looked up by its tag once it exists. The wait then holds until the
        // account type spinner is filled, the last of the three lists to arrive for the first
        // country.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MoneyTransferInputFragment") != null);
        MoneyTransferInputFragment input = (MoneyTransferInputFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("MoneyTransferInputFragment");
        waitFor(() -> input.accountTypeSpinner.getCount() > 0);
        return input;
    }

    void submit(MoneyTransferInputFragment input, String number, String amount) {
        input.transactionNumberField.setText(number);
        input.amountField.setText(amount);
        activity.findViewById(R.id.submit_button).performClick();
        // Both the page name and the total_cost view must exist before the confirmation page is
        // read.
        waitFor(() -> "MoneyTransferConfirmFragment".equals(activity.currentPage) && activity.findViewById(R.id.total_cost) != null);
    }

    /** Confirms the transfer on the confirmation page with the password given. */
    Dialog confirm(String password) {
        // The confirm button opens a password dialog. The dialog is returned so callers can check
        // whether it stays open.
        activity.findViewById(R.id.confirm_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.confirmation_password)).setText(password);
        dialog.findViewById(R.id.ok_button).performClick();
        return dialog;
    }

    String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void opensOnTheReportOfTheAccountsTransfers() {
        // The server starts with one transfer on the account's report.
        waitFor(() -> report().getCount() == 1);
        assertTrue(report().getItemAtPosition(0).toString().contains("8801711000001"));
        assertEquals("Registered", text(R.id.info));
        assertEquals(R.drawable.active, shadowOf(activity.findViewById(R.id.registration_status).getBackground()).getCreatedFromResId());

        // A SPLASH_ACTION marked unregistered replaces the info text and switches the status
        // drawable to inactive.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(DialerService.SPLASH_ACTION)
                .putExtra(DialerService.EXTRA_REGISTERED, false).putExtra(DialerService.EXTRA_INFO, "Offline"));
        waitFor(() -> text(R.id.info).equals("Offline"));
        assertEquals(R.drawable.inactive, shadowOf(activity.findViewById(R.id.registration_status).getBackground()).getCreatedFromResId());

        // A DIALPAD_ACTION broadcast finishes the activity.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(DialerService.DIALPAD_ACTION));
        waitFor(() -> activity.isFinishing());
    }

    @Test
    public void newTransferListsTheCountriesAndTheirTypes() {
        MoneyTransferInputFragment input = toInput();
        assertEquals(Arrays.asList("Bangladesh", "Kenya"), items(input.countrySpinner));
        assertEquals(Arrays.asList("Mobile wallet", "Bank deposit"), items(input.transactionTypeSpinner));
        assertEquals(Arrays.asList("Personal", "Agent"), items(input.accountTypeSpinner));
        // The account types depend on the transaction type: Bank deposit offers Savings and
        // Current.
        input.transactionTypeSpinner.setSelection(1);
        waitFor(() -> items(input.accountTypeSpinner).equals(Arrays.asList("Savings", "Current")));
        input.countrySpinner.setSelection(1);
        // Kenya offers only Mobile wallet, whose only account type is Personal.
        waitFor(() -> items(input.transactionTypeSpinner).equals(Arrays.asList("Mobile wallet")));
        assertEquals(Arrays.asList("Personal"), items(input.accountTypeSpinner));
    }

    @Test
    public void inputTakesContactsAndShowsTheQuote() {
        ContactsProviderStub contacts = ContactsProviderStub.install();
        long ann = contacts.addContact("Ann", new String[] { "+880 1711-000002" }, new String[0], false, null);
        long bob = contacts.addContact("Bob", new String[] { "+880 1711-000003" }, new String[0], false, null);
        MoneyTransferInputFragment input = toInput();
        // Pairs each picker button with the contact it should return. The picked number is reduced
        // to digits, so "+880 1711-000002" becomes 8801711000002.
        for (Object[] pick : new Object[][] { { R.id.contact_picker, ann }, { R.id.notification_contact_picker, bob } }) {
            activity.findViewById((Integer) pick[0]).performClick();
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, picker.getAction());
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, (Long) pick[1])));
        }
        assertEquals("8801711000002", input.transactionNumberField.getText().toString());
        assertEquals("8801711000003", input.notificationNumberField.getText().toString());

        submit(input, input.transactionNumberField.getText().toString(), "100");
        // For an amount of 100, a fee of 1.50 plus an SMS cost of 0.10 gives a total of 101.60.
        assertEquals("101.60", text(R.id.total_cost));
        assertEquals("0.10", text(R.id.sms_cost));
        assertEquals("Bangladesh", text(R.id.country_name));
        assertEquals("8801711000002", text(R.id.transaction_number));
        assertEquals("Amount (USD)", text(R.id.amount_label));
        assertTrue(text(R.id.money_transfer_confirmation_message_holder).contains("fee 1.50 USD"));
    }

    @Test
    public void confirmedTransferIsMadeAndReported() {
        submit(toInput(), "8801711000009", "30");
        confirm("PASSWORD_PLACEHOLDER");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && alert().startsWith("Sent 30.00 USD"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the success alert is dismissed, the report lists 2 transfers, with the new one at
        // position 0.
        waitFor(() -> report() != null && report().getCount() == 2);
        assertTrue(report().getItemAtPosition(0).toString().contains("8801711000009"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        submit(toInput(), "8801711000009", "30");
        Dialog dialog = confirm("guess");
        // A wrong password keeps the dialog open and shows the error inside it.
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.password_is_not_correct),
                ((TextView) dialog.findViewById(R.id.error_message_holder)).getText().toString());
    }

    @Test
    public void transferWithoutAnswerIn60sIsLeftToTheReport() {
        submit(toInput(), "8801711000009", "30");
        // Inside the block on the server's monitor, the main looper is advanced 60 seconds, and
        // the processing alert is expected because no answer has arrived yet.
        synchronized (money) {
            confirm("PASSWORD_PLACEHOLDER");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            assertEquals(activity.getString(R.string.your_transaction_is_processing_check_status_later), alert());
        }
        AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
        later.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> report() != null && report().getCount() == 2);
        // Once the report shows the second transfer, no further alert may have replaced the
        // processing alert.
        assertEquals(later, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backWalksConfirmInputReportAndLeaves() {
        MoneyTransferInputFragment input = toInput();
        input.countrySpinner.setSelection(1);
        waitFor(() -> items(input.transactionTypeSpinner).equals(Arrays.asList("Mobile wallet")));
        submit(input, "254700000001", "10");
        assertEquals("Kenya", text(R.id.country_name));
        activity.onBackPressed();
        // Back from confirmation returns to the input page with Kenya, position 1, still selected.
        waitFor(() -> activity.findViewById(R.id.submit_button) != null && input.countrySpinner.getSelectedItemPosition() == 1);
        activity.onBackPressed();
        waitFor(() -> activity.findViewById(R.id.report_list) != null);
        activity.onBackPressed();
        // Back from the report page finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownServiceTypeIsToldOf() throws Exception {
        MoneyTransferInputFragment input = toInput();
        // The Bangladesh service data is kept so the loop below can tell when a different object
        // replaces it.
        ServiceData bangladesh = MoneyTransferActivity.mobileMoneyManager.serviceData;
        // The user picks Kenya, then Bank deposit of the list still shown, as Kenya's services arrive.
        input.countrySpinner.getOnItemSelectedListener().onItemSelected(input.countrySpinner, null, 1, 1);
        // Waits for Kenya's services without running the main looper, which would show them.
        for (int i = 0; MoneyTransferActivity.mobileMoneyManager.serviceData == bangladesh; i++) {
            // Polls for at most 1000 rounds of 10 ms, about 10 seconds, without idling the main
            // looper.
            assertTrue(i < 1000);
            Thread.sleep(10);
        }
        // Position 1 (Bank deposit) exists in the list still on screen, but Kenya has a single
        // type, so the toast reports that no service type was found.
        input.transactionTypeSpinner.getOnItemSelectedListener().onItemSelected(input.transactionTypeSpinner, null, 1, 1);
        assertEquals(activity.getString(R.string.no_service_type_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverGoneMidWayIsToldOf() {
        MoneyTransferInputFragment input = toInput();
        submit(input, "8801711000009", "30");
        money.close();
        // The wait holds until the manager itself reports the connection as lost.
        waitFor(() -> !MoneyTransferActivity.mobileMoneyManager.isConnected());
        activity.findViewById(R.id.confirm_button).performClick();
        // Confirming without a connection shows the not-connected alert instead of the password
        // dialog.
        assertEquals(activity.getString(R.string.not_connected_to_server), alert());
        // Back on the input page, the country's services are asked for again.
        activity.onBackPressed();
        waitFor(() -> activity.getString(R.string.connection_closed_alert).equals(ShadowToast.getTextOfLatestToast()));
    }
}
