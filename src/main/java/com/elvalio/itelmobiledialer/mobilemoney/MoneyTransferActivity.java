/*
 * Hosts a three-page money transfer flow (report, input and confirmation fragments) that take
 * turns in a single container and are tracked by tag strings in currentPage and previousPage. Each
 * onCreate replaces the static state manager, API helper and transfer data, which the pages read,
 * and the selection indices carry choices from the input page into later visits. The dialpad and
 * splash receivers are registered through LocalBroadcastManager for the activity's whole life,
 * while the login receiver is registered with the system only between onResume and onPause. The
 * back key walks from confirm to input to report and then leaves. Background work is started
 * through fetchTransferOptions and sendDialerLoginRequest.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;

public class MoneyTransferActivity extends FragmentActivity{

      /**
       * Both strings hold page tags and change only when a page switch actually happens; the input
       * page reads previousPage in its onCreate to decide whether to restore earlier selections.
       */
      public String previousPage = "";
      public String currentPage = "";

      private MoneyTransferReportFragment reportFragment;
      private MoneyTransferInputFragment inputFragment;
      private MoneyTransferConfirmationFragment confirmFragment;
      private BroadcastReceiver loginReceiver = new LoginReceiver(this);

      ConnectionStateHolder serviceTask = new ConnectionStateHolder(this);
      ConnectionHolder loginTask = new ConnectionHolder(this);

      private BroadcastReceiver dialpadReceiver = new DialpadReceiver(this);

      /**
       * Static fields outlive this activity and are replaced on every onCreate, so each new
       * activity starts with a fresh state manager, helper and transfer data.
       */
      public static MoneyTransferState mobileMoneyManager;
      public static ApiHelper apiHelper;
      public static TransferData transferData;
      /**
       * Positions in the country, transaction-type and account-type lists, which the input page
       * restores when it is reached from the confirmation page.
       */
      public int selectedCountry, selectedTransactionType, selectedAccountType;

      public ArrayList countries;

      public static boolean loading = false;

      AlertDialog.Builder serviceDialog, confirmDialog;
      Handler handler;

      android.support.v4.app.FragmentTransaction transaction;

    void showServiceDialog(String message)
    {
        serviceDialog = new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.yes, new ServiceDialogClickListener(this));
        serviceDialog.show();
    }

    void showConfirmDialog(String message, boolean success)
    {
        // The dialog cannot be cancelled, so it closes only through the positive button, whose
        // listener receives the success flag.
        confirmDialog = new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.yes, new ConfirmDialogClickListener(this, success));
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mobileMoneyManager = MoneyTransferState.getInstance(this);
        apiHelper = new ApiHelper();
        transferData = new TransferData();
        handler = new Handler();


        countries = new ArrayList();

        setContentView(R.layout.money_transfer_container);
        reportFragment = new MoneyTransferReportFragment();
        inputFragment = new MoneyTransferInputFragment();
        confirmFragment = new MoneyTransferConfirmationFragment();
        	// The report page opens first, and showReportFragment also zeroes the three selection
        	// indices.
        	showReportFragment();

        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
        // splashReceiver is declared further down, but field initializers run during construction,
        // so it is already set here.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver, new IntentFilter("splash_intent"));

    	setInfoText(ITelMobileDialerGUI.infoMessage);
        setRegistrationStatus(SIPProvider.registered);
        // The registration indicator is hidden when VoIP is off in the config.
        if(!SIPProvider.getConfig().VOIP)
        	findViewById(R.id.registration_status).setVisibility(View.INVISIBLE);
    }

    BroadcastReceiver splashReceiver = new SplashReceiver(this);

    @Override
    protected void onResume()
    {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        // The action string must match the sender's spelling exactly, including "counrty".
        filter.addAction("counrty_list_action");
        filter.addAction("login_success_action");
        filter.addAction("amount_action");
        filter.addAction("money_transfer_action");
        // Unlike the dialpad and splash receivers, this one uses Context registration and so lasts
        // only from resume until pause.
        registerReceiver(loginReceiver, filter);

        android.util.Log.v( "LogMobileMoney", "onResume-Activity");

    }

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
        // The state manager is released before the local receivers are removed.
        mobileMoneyManager.release();
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
        // Any IllegalArgumentException from removing the splash receiver is only printed, so the
        // rest of destroy still runs.
        try {
			android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
		} catch (IllegalArgumentException exc) {
			exc.printStackTrace();
		}
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        try {
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered; it is printed and ignored.
            unregisterReceiver(loginReceiver);
        } catch (IllegalArgumentException exc) {
            exc.printStackTrace();
        }
    }

    public void showReportFragment() {
        Log.v("LogMobileMoney", "switchToMoneyTransferReportFragment: " + reportFragment.isAdded());

        try {
            // The selections are cleared even when the report page is already showing and no
            // switch happens.
            selectedTransactionType = 0;
            selectedCountry = 0;
            selectedAccountType = 0;

            // If the page is already added nothing changes; otherwise, for example, a current page
            // of "MoneyTransferInputFragment" becomes previousPage and currentPage becomes
            // "MoneyTransferReportFragment".
            if(!reportFragment.isAdded())
            {
                previousPage = currentPage;
                currentPage = "MoneyTransferReportFragment";

                // Replace removes whichever page held the container, and the tag is what
                // onBackPressed looks up; a failure such as committing after state is saved is
                // printed and swallowed.
                transaction = getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, reportFragment, "MoneyTransferReportFragment");
                transaction.commit();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void showInputFragment() {
        Log.v("LogMobileMoney", "switchToMoneyTransferInputFragment: " + inputFragment.isAdded());

        try {
            if(!inputFragment.isAdded())
            {
                previousPage = currentPage;
                currentPage = "MoneyTransferInputFragment";

                transaction = getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, inputFragment, "MoneyTransferInputFragment");
                transaction.commit();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void showConfirmFragment() {
        Log.v("LogMobileMoney", "switchToMoneyTransferConfirmFragment: " + confirmFragment.isAdded());

        try {
            if(!confirmFragment.isAdded())
            {
                previousPage = currentPage;
                currentPage = "MoneyTransferConfirmFragment";

                transaction = getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, confirmFragment, "MoneyTransferConfirmFragment");
                transaction.commit();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void fetchTransferOptions(String[] msisdn)
    {
        // The task is started with a single empty-string argument and also receives the numbers
        // through its constructor.
        new TransferOptionsTask(this, msisdn).execute("");
    }

    public void sendDialerLoginRequest()
    {
        android.util.Log.v("MobileMoneyActivity", "sendDialerLoginRequest");

        new DataLoadTask(this).execute();
    }

    @Override
    public void onBackPressed()
    {
        // Back goes from confirm to input, from input to report, and from report to the default
        // back action; if none of the three is visible, the press is ignored.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("MoneyTransferConfirmFragment");
        if(fragment != null && fragment.isVisible())
        {
            showInputFragment();
        }
        else
        {
            fragment = getSupportFragmentManager().findFragmentByTag("MoneyTransferInputFragment");
            if(fragment != null && fragment.isVisible())
            {
                showReportFragment();
            }
            else
            {
                fragment = getSupportFragmentManager().findFragmentByTag("MoneyTransferReportFragment");
                if(fragment != null && fragment.isVisible())
                {
                    super.onBackPressed();
                }
            }
        }
    }

    public void setInfoText(String text)
    {
        ((TextView)findViewById(R.id.info)).setText(text);
    }

    public void setRegistrationStatus(boolean status)
    {
        // Despite its name, color holds a drawable resource id: active when registered, inactive
        // otherwise.
        int color;

        if(status)
        {
            color = R.drawable.active;
        }
        else
        {
            color = R.drawable.inactive;
        }

        findViewById(R.id.registration_status).setBackgroundResource(color);
    }

}
