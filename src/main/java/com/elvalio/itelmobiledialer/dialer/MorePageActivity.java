/*
 * More tab activity. onCreate computes the cell size, builds the six menu models in display order,
 * and passes them with this activity to MorePageAdapter for the grid. Tapping a cell starts its
 * intent through MenuItemClickListener. The back key is handed to the hosting RootActivity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.elvalio.itelmobiledialer.dialogues.PasswordChangeDialogue;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;

/**
 * The More tab: a grid of items that open About, Rates, Invite friends, Sign up, Change password
 * and Mobile money.
 */
public class MorePageActivity extends Activity {

    /** The side of one grid cell: the screen width shared by the columns. */
    int iconSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.morepage);
        // Integer division: a 1080 px wide screen with more_columns 3 gives 360 px, and 1081 px
        // also gives 360 px.
        iconSize = getResources().getDisplayMetrics().widthPixels / getResources().getInteger(R.integer.more_columns);

        // The order of the adds is the order of the cells in the grid.
        ArrayList items = new ArrayList();
        items.add(new MenuItemModel(R.drawable.ic_more_about, R.string.about, new Intent(this, AboutActivity.class)));
        items.add(new MenuItemModel(R.drawable.ic_more_rates, R.string.rates, new Intent(this, RateActivity.class)));
        items.add(new MenuItemModel(R.drawable.ic_more_invite, R.string.invite_friends, new Intent(this, InviteFriendsActivity.class)));
        items.add(new MenuItemModel(R.drawable.ic_more_signup, R.string.sign_up, new Intent(this, SignupActivity.class)));
        // Change password opens PasswordChangeDialogue as an activity of its own, like the other
        // cells.
        items.add(new MenuItemModel(R.drawable.ic_more_password, R.string.change_password_title,
                new Intent(this, PasswordChangeDialogue.class)));
        items.add(new MenuItemModel(R.drawable.ic_more_money, R.string.mobile_money, new Intent(this, MoneyTransferActivity.class)));

        ((GridView) findViewById(R.id.menu_grid)).setAdapter(new MorePageAdapter(this, items));
    }

    /** Back is the main screen's, as on the other tabs. */
    @Override
    public void onBackPressed() {
        ((RootActivity) getParent()).onBackKeyPressed();
    }
}
