/*
 * Input page of the money transfer flow where the user chooses a country, transaction type and
 * account type and enters the numbers and amount. Country names come from the activity's countries
 * list, while transaction and account types come from the shared service data as parallel lists:
 * the account-type list at index i belongs to the service type at index i. Choosing a country
 * stores its id and starts CountryServiceTask, and results from that and other tasks arrive
 * through listUpdateReceiver, which is registered only while the page is resumed. fillTransferData
 * copies the input into the activity's static transferData. When the page is reached from the
 * confirmation page, the activity's saved indices restore the spinners.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;

public final class MoneyTransferInputFragment extends Fragment {
  /**
   * Static and volatile, so every instance and thread sees the same in-progress flag.
   */
  public static volatile boolean isRequestInProgress = false;
  private ArrayAdapter accountTypeAdapter;
  AlertDialog.Builder confirmDialogBuilder;
  Handler handler;
  ArrayAdapter countryAdapter;
  Spinner countrySpinner;
  private ArrayAdapter transactionTypeAdapter;
  Spinner accountTypeSpinner;
  Spinner transactionTypeSpinner;
  private ScrollView inputHolder;
  LinearLayout accountNumberHolder;
  private LinearLayout notificationNumberHolder;
  private Button submitButton;

  private ImageButton contactPicker;
  private ImageButton notificationContactPicker;
  public static ProgressDialog progressDialog;

  private ArrayList countryNames;
  ArrayList transactionTypeNames;
  private ArrayList accountTypeNames;
  private ArrayList accountTypeList;
  ArrayList serviceTypes;
  ArrayList serviceAccountTypes;
  EditText amountField;
  String amountValue = "";
  EditText notificationNumberField;
  String notificationNumber = "";
  int selectedCountry = 0;
  int selectedCountryIndex;
  int selectedTransactionIndex;
  private int selectedTransactionType = 0;
  private int selectedAccountType = 0;
  EditText transactionNumberField;
  String transactionId = "";
  /**
   * Set true in onCreate and false on pause; onResume repopulates only when it is true and
   * otherwise just sets it back, so a pause and resume (for example a contact picker round trip)
   * keeps the current input.
   */
  boolean skipReload;
  TextView amountLabel;
  private boolean accountsLoaded = false;
  /**
   * Fixed once in onCreate; while true, each populate method restores the activity's saved
   * positions instead of position 0.
   */
  boolean fromConfirmFragment = false;
  String previousPage;
  boolean isSubmitting = false;

  private BroadcastReceiver listUpdateReceiver = new ListUpdateReceiver(this);

  // Stores the id of the chosen country and loads its services
  void onCountrySelected(int position) {
    // The position indexes the activity's countries list directly, which matches the spinner
    // because populateCountries builds countryNames in the same order; here selectedCountry holds
    // the item's id, not the position.
    selectedCountry =
        ((TransactionItem) ((MoneyTransferActivity) getActivity()).countries.get(position)).getId();
    new CountryServiceTask(this).execute();
  }

  void showMessageDialog(String message) {
    confirmDialogBuilder =
        new AlertDialog.Builder(getActivity())
            .setMessage(message)
            .setPositiveButton(android.R.string.yes, new InputDialogClickListener(this));
    confirmDialogBuilder.show();
  }

  void sendAmountRequest() {
    new AmountRequestTask(this).execute();
  }

  // Copies the current input into the shared transfer data
  void fillTransferData() {
    // If either spinner has no selection, nothing is copied and transferData keeps its earlier
    // values; for example, a country id of 5 is stored as the string "5".
    if (transactionTypeSpinner.getSelectedItem() != null
        && accountTypeSpinner.getSelectedItem() != null) {
      MoneyTransferActivity.transferData.countryId = "" + selectedCountry;
      MoneyTransferActivity.transferData.accountType =
          accountTypeSpinner.getSelectedItem().toString();
      MoneyTransferActivity.transferData.transactionType =
          transactionTypeSpinner.getSelectedItem().toString();
      MoneyTransferActivity.transferData.amount = amountField.getText().toString();
      MoneyTransferActivity.transferData.transactionId = transactionId;
      MoneyTransferActivity.transferData.notificationNumber = notificationNumber;
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    skipReload = true;
    // The activity sets previousPage before committing this page, so it names the page shown just
    // before this one.
    previousPage = ((MoneyTransferActivity) getActivity()).previousPage;

    fromConfirmFragment =
        "MoneyTransferConfirmFragment".equals(previousPage);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

    View view =
        inflater.inflate(R.layout.money_transfer_input_layout, container, false);
    countryNames = new ArrayList();
    transactionTypeNames = new ArrayList();

    serviceTypes = new ArrayList();
    accountTypeNames = new ArrayList();

    serviceAccountTypes = new ArrayList();
    accountTypeList = new ArrayList();
    inputHolder = (ScrollView) view.findViewById(R.id.input_holder);
    accountNumberHolder = (LinearLayout) view.findViewById(R.id.account_number_holder);
    notificationNumberHolder = (LinearLayout) view.findViewById(R.id.notification_number_holder);
    contactPicker = (ImageButton) view.findViewById(R.id.contact_picker);
    contactPicker.setOnClickListener(new ContactPickerClickListener(this));
    notificationContactPicker = (ImageButton) view.findViewById(R.id.notification_contact_picker);
    notificationContactPicker.setOnClickListener(new NotificationContactPickerClickListener(this));
    amountLabel = (TextView) view.findViewById(R.id.amount_label);

    transactionNumberField = (EditText) view.findViewById(R.id.transaction_number);

    amountField = (EditText) view.findViewById(R.id.amount);
    notificationNumberField = (EditText) view.findViewById(R.id.notification_number);

    countrySpinner = (Spinner) view.findViewById(R.id.country_name);
    countrySpinner.setOnItemSelectedListener(new CountrySelectedListener(this));
    // The adapters wrap the name lists themselves, so the populate methods refill those lists and
    // call notifyDataSetChanged instead of building new adapters.
    countryAdapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, countryNames);
    countrySpinner.setAdapter(countryAdapter);

    transactionTypeSpinner = (Spinner) view.findViewById(R.id.transaction_type);
    transactionTypeAdapter =
        new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, transactionTypeNames);
    transactionTypeSpinner.setAdapter(transactionTypeAdapter);

    accountTypeSpinner = (Spinner) view.findViewById(R.id.account_type);
    // The account spinner shows accountTypeList; accountTypeNames is only ever cleared.
    accountTypeAdapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, accountTypeList);
    accountTypeSpinner.setAdapter(accountTypeAdapter);
    transactionTypeSpinner.setOnItemSelectedListener(new TransactionTypeSelectedListener(this));

    submitButton = (Button) view.findViewById(R.id.submit_button);
    submitButton.setOnClickListener(new SubmitClickListener(this));

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    handler = new Handler();

    IntentFilter filter = new IntentFilter();
    filter.addAction("bank_list_action");
    filter.addAction("counrty_list_action");
    filter.addAction("login_success_action");
    filter.addAction("retry_amount_request_action");
    // This receiver is registered while the page is resumed, and unregistered on pause.
    getActivity().registerReceiver(listUpdateReceiver, filter);

    // On a fresh create the countries are repopulated; coming from the report page all input is
    // cleared, and coming from the confirmation page the service types are reloaded so the saved
    // selections come back.
    if (skipReload) {
      populateCountries(0);

      if (previousPage.equals("MoneyTransferReportFragment")) {
        selectedCountry = 0;
        selectedTransactionType = 0;
        selectedAccountType = 0;
        transactionId = "";
        amountValue = "";
        notificationNumber = "";

        transactionNumberField.setText("");
        amountField.setText("");
        notificationNumberField.setText("");
      } else if (previousPage.equals("MoneyTransferConfirmFragment")) {
        populateServiceTypes();
      }
    } else skipReload = true;
  }

  @Override
  public void onPause() {
    super.onPause();
    skipReload = false;
    // onDestroy tries to unregister again and ignores the IllegalArgumentException that Context
    // throws because the receiver is already gone.
    getActivity().unregisterReceiver(listUpdateReceiver);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    try {
      getActivity().unregisterReceiver(listUpdateReceiver);
    } catch (IllegalArgumentException exc) {
    }
  }

  void populateCountries(int pos) {
    // The names are rebuilt from the activity's countries, so an empty list leaves the spinner
    // empty.
    countryNames.clear();

    for (int i = 0; i < ((MoneyTransferActivity) getActivity()).countries.size(); i++) {
      countryNames.add(((TransactionItem) ((MoneyTransferActivity) getActivity()).countries.get(i)).getName());
    }

    countryAdapter.notifyDataSetChanged();

    if (fromConfirmFragment) {
      // The activity's selectedCountry is used as a spinner position here, unlike this fragment's
      // field, which stores a country id.
      pos = ((MoneyTransferActivity) getActivity()).selectedCountry;
    }

    countrySpinner.setSelection(pos);
  }

  final void populateServiceTypes() {
    transactionTypeNames.clear();
    accountTypeList.clear();
    accountTypeNames.clear();
    // The field now points at the shared list, and a null or empty list leaves the transaction
    // spinner empty.
    serviceTypes = MoneyTransferActivity.mobileMoneyManager.serviceData.serviceTypes;

    if (serviceTypes != null && serviceTypes.size() > 0) {
      for (int i = 0; i < serviceTypes.size(); i++) {
        transactionTypeNames.add(serviceTypes.get(i));
      }
    }

    transactionTypeAdapter.notifyDataSetChanged();
    accountTypeAdapter.notifyDataSetChanged();

    int pos = 0;

    if (fromConfirmFragment) pos = ((MoneyTransferActivity) getActivity()).selectedTransactionType;

    // Outside a return from the confirmation page, the first transaction type is selected.
    transactionTypeSpinner.setSelection(pos);

    // A country without service types lists no account types either.
    if (serviceTypes != null && serviceTypes.size() > pos) populateAccountTypes((String) serviceTypes.get(pos));
  }

  void populateAccountTypes(String service) {
    accountTypeList.clear();
    accountTypeNames.clear();

    int index = -1;
    serviceTypes = MoneyTransferActivity.mobileMoneyManager.serviceData.serviceTypes;
    serviceAccountTypes = MoneyTransferActivity.mobileMoneyManager.serviceData.accountTypes;

    // A linear search where the first match wins; for example, with service types ["A","B"] and
    // service "B", index becomes 1 and account types come from entry 1.
    for (int i = 0; i < serviceTypes.size(); i++) {
      if (((String) serviceTypes.get(i)).equals(service)) {
        index = i;
        break;
      }
    }

    // An unknown service shows a toast and leaves both account lists cleared.
    if (index == -1) {
      Toast.makeText(getActivity(), R.string.no_service_type_found, Toast.LENGTH_SHORT).show();
    } else {
      if (serviceAccountTypes != null && serviceAccountTypes.size() > 0) {
        // Each entry of the shared account-type list is itself a list, taken at the same index as
        // the matching service type.
        ArrayList types = (ArrayList) serviceAccountTypes.get(index);

        if (types.size() > 0) {
          for (int i = 0; i < types.size(); i++) {
            accountTypeList.add(types.get(i));
          }
        }
      }
      accountTypeAdapter.notifyDataSetChanged();

      int pos = 0;

      // The activity's saved account-type position is restored only when coming back from the
      // confirmation page.
      if (fromConfirmFragment) pos = ((MoneyTransferActivity) getActivity()).selectedAccountType;

      accountTypeSpinner.setSelection(pos);
    }
  }

  public void loadBankList() {
    new BankListLoadTask(this).execute();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Results other than RESULT_OK, such as a cancelled picker, change nothing.
    if (resultCode == Activity.RESULT_OK) {
      // Code 12321 fills the transaction number field and 12323 fills the notification number
      // field.
      if (requestCode == 12321) {
        Uri contactData = intent.getData();
        String number =
            ContactUtil.getInstance().getNumberFromUri(getActivity().getApplicationContext(), contactData);

        if (number != null) {
          // All non-digit characters are stripped, so "+1 (555) 010-0000" becomes "15550100000".
          String phoneNumber = number.replaceAll("\\D", "");

          transactionNumberField.setText(phoneNumber);
        }
      } else if (requestCode == 12323) {
        Uri contactData = intent.getData();
        String number =
            ContactUtil.getInstance().getNumberFromUri(getActivity().getApplicationContext(), contactData);

        if (number != null) {
          String phoneNumber = number.replaceAll("\\D", "");

          notificationNumberField.setText(phoneNumber);
        }
      }
    }
  }

}
