/*
 * Lists a contact's numbers with check boxes and, on confirm, sends the text to the checked ones
 * as a local broadcast to the dialer service. MultipleNumberAdapter fills the list.
 * NumberCheckedChangeListener writes each row's state into checkedStates by position, and
 * onConfirm reads that list in step with numbers. Either button finishes the screen.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Dialog-style screen for a contact with several numbers: the user checks the numbers that get
 * the SMS, which goes out through the dialer service. The intent carries the contact's name
 * ("name"), its numbers ("numbers", a String array) and the text ("compose").
 */
public class ConfirmDialogue extends Activity {

    /** One Boolean per number, by row position. */
    final ArrayList checkedStates = new ArrayList();
    private ArrayList numbers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialogue_confirm);
        setTitle(getIntent().getStringExtra("name"));
        // Copied into an ArrayList so the rows, numbers and checkedStates can all be indexed by
        // the same position.
        numbers = new ArrayList(Arrays.asList(getIntent().getStringArrayExtra("numbers")));
        // Emptied before the adapter is attached, because onConfirm reads entry i as the state of
        // numbers entry i.
        checkedStates.clear();
        ((ListView) findViewById(R.id.number_list)).setAdapter(new MultipleNumberAdapter(this, this, numbers));
    }

    public void onCancel(View view) {
        finish();
    }

    public void onConfirm(View view) {
        ArrayList destinations = new ArrayList();
        for (int i = 0; i < numbers.size(); i++) {
            if (((Boolean) checkedStates.get(i)).booleanValue()) {
                // Every non-digit is stripped, so "+44 20 7946 0000" goes out as "442079460000".
                destinations.add(((String) numbers.get(i)).replaceAll("\\D", ""));
            }
        }
        // With nothing checked, no broadcast is sent and the screen just closes.
        if (destinations.size() > 0) {
            Intent intent = new Intent(DialerService.GUI_ACTION);
            // Only the key matters here; its value is empty.
            intent.putExtra("sendsms", "");
            // to1 holds the cleaned numbers as a String array. compose is passed on as received,
            // and is null if the starting intent had none.
            intent.putExtra("to1", (String[]) destinations.toArray(new String[0]));
            intent.putExtra("compose", getIntent().getStringExtra("compose"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
