/*
 * Shows a summary of a pending money transfer and asks for the password before it goes ahead. The
 * values come from MoneyTransferActivity's static transferData, apiHelper and mobileMoneyManager,
 * so they must be filled before this view is created. ConfirmButtonClickListener opens
 * passwordDialog, PasswordConfirmClickListener checks the password, and TransactionStatusRunnable
 * handles the timeout. All three work directly on this fragment's package-visible fields and on
 * the static progressDialog. These exist only after onCreateView has run.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

public final class MoneyTransferConfirmationFragment extends Fragment {


    /**
     * Static, so listeners and the timeout runnable reach it without a fragment reference.
     * PasswordConfirmClickListener shows it, and TransactionStatusRunnable dismisses it if it is
     * still showing after 60 s.
     */
    public static ProgressDialog  progressDialog;

    /**
     * Created in onCreateView on the thread that builds the view. The 60-second transaction
     * timeout is posted on it.
     */
    Handler                       handler;

    private Context               context;

    /**
     * Built fresh with each view. Its own layout holds passwordField, errorMessageText and the OK
     * button.
     */
    Dialog                        passwordDialog;
    private Button                confirmButton, backButton, okButton;
    EditText                      passwordField;
    TextView                      errorMessageText;

    private TextView              countryNameText;
    private TextView              confirmationMessageText;
    private TextView              transactionTypeText;
    private TextView              accountTypeText;
    private TextView              transactionNumberText;
    private TextView              amountText;
    private TextView              totalCostText;
    private TextView              notificationNumberText;
    private TextView              smsCostText;
    private TextView              amountLabelText;
  
    private LinearLayout          smsCostHolder, notificationNumberHolder;

    /**
     * Holds the most recent alert builder; every listener overwrites it before calling show.
     */
    AlertDialog.Builder           alertBuilder;

    /**
     * The framework recreates fragments through this public no-argument constructor, so it must
     * stay.
     */
    public MoneyTransferConfirmationFragment() {
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView =
            inflater.inflate(
                R.layout.money_transfer_confirmation_page_layout, container,
                false);


        handler = new Handler();
        confirmationMessageText =
            (TextView) rootView
                .findViewById(R.id.money_transfer_confirmation_message_holder);

        countryNameText = (TextView) rootView.findViewById(R.id.country_name);
        transactionTypeText = (TextView) rootView.findViewById(R.id.transaction_type);
        accountTypeText = (TextView) rootView.findViewById(R.id.account_type);
        transactionNumberText =
            (TextView) rootView.findViewById(R.id.transaction_number);
        amountText = (TextView) rootView.findViewById(R.id.amount);
        totalCostText = (TextView) rootView.findViewById(R.id.total_cost);
        smsCostText = (TextView) rootView.findViewById(R.id.sms_cost);
        smsCostHolder = (LinearLayout) rootView.findViewById(R.id.sms_cost_holder);
        notificationNumberText =
            (TextView) rootView.findViewById(R.id.notification_number);
        notificationNumberHolder =
            (LinearLayout) rootView.findViewById(R.id.notification_number_holder);
        

        confirmButton = (Button) rootView.findViewById(R.id.confirm_button);
        confirmButton
            .setOnClickListener(
                new ConfirmButtonClickListener(this));

        backButton = (Button) rootView.findViewById(R.id.back_button);
        backButton.setOnClickListener(
            new BackButtonClickListener(this));

        // The password dialog is built here, once per view, not each time the confirm button is
        // pressed.
        passwordDialog =
            new Dialog(getActivity(), R.style.ThemeTransparent);

        passwordDialog.setContentView(getActivity()
            .getLayoutInflater()
            .inflate(R.layout.money_transfer_password_verfication_layout,
                null));

        // Cancelling only hides the dialog. The next confirm press clears its fields again.
        passwordDialog.setCancelable(true);
        passwordDialog.setCanceledOnTouchOutside(true);

        // These views belong to the dialog's layout, so they are looked up on the dialog, not on
        // rootView.
        errorMessageText =
            (TextView) passwordDialog.findViewById(R.id.error_message_holder);
        passwordField =
            (EditText) passwordDialog.findViewById(R.id.confirmation_password);

        okButton = (Button) passwordDialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new PasswordConfirmClickListener(this));

        amountLabelText = (TextView) rootView.findViewById(R.id.amount_label);

        transactionTypeText.setText(MoneyTransferActivity.transferData.transactionType);
        accountTypeText.setText(MoneyTransferActivity.transferData.accountType);
        transactionNumberText
            .setText(MoneyTransferActivity.transferData.transactionNumber);
        amountText.setText(MoneyTransferActivity.transferData.amount);
        totalCostText.setText(MoneyTransferActivity.apiHelper.totalCost);

        // A non-empty notification number shows that number and the SMS cost. An empty one hides
        // both holders, so the SMS cost row appears only with a notification number.
        if (MoneyTransferActivity.transferData.notificationNumber.length() > 0) {
            notificationNumberText
                .setText(MoneyTransferActivity.transferData.notificationNumber);
            smsCostText.setText(MoneyTransferActivity.apiHelper.smsCost);
        } else {
            notificationNumberHolder.setVisibility(View.GONE);
            smsCostHolder.setVisibility(View.GONE);
        }

        confirmationMessageText.setText(MoneyTransferActivity.apiHelper.confirmationMessage);
        // If no country matches the code, the country name is shown as an empty string.
        countryNameText
            .setText(getDescriptionByCode(MoneyTransferActivity.transferData.countryCode));

        // Builds the amount label with the connection's currency code. For example, the amount
        // string plus code "USD" gives "Amount (USD)".
        amountLabelText
            .setText(String.format(
                "%s (%s)",
                getString(R.string.amount),
                MoneyTransferActivity.mobileMoneyManager.currency.code));

        context = getActivity();

        return rootView;
    }

    /**
     * Scans the host activity's countries list in order and returns the name of the first Country
     * whose code matches. The code is turned into a string with "" + getCode(), so a numeric 880
     * matches "880". Returns "" when nothing matches. The host must be a MoneyTransferActivity,
     * and the list must hold Country objects.
     */
    private String getDescriptionByCode(final String code) {
        for (int i = 0; i < ((MoneyTransferActivity)getActivity()).countries.size(); i++) {
            if (("" + ((Country)((MoneyTransferActivity)getActivity()).countries.get(i)).getCode()).equals(code)) {
                return ((Country)((MoneyTransferActivity)getActivity()).countries.get(i)).getName();
            }
        }

        return "";
    }
}
