/*
 * A popup window with copy, delete and forward buttons for a chat message. The constructor
 * inflates the layout, sizes the window to its content and wires each button to a listener. Each
 * listener receives the popup itself, so it can reach the context, the database and dismiss.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

public final class MessageOptionsPopup extends PopupWindow {
    public Context context;
    CallLogDatabase chatManager;
    public View contentView;
    public Button copyButton;
    public Button deleteButton;
    public Button forwardButton;

    public MessageOptionsPopup(Context context) {
        super(context);
        this.context = context;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.ims_popup_options_layout, null);
        this.setContentView(this.contentView);
        // Shared database handle that the delete listener uses to remove single or group messages.
        this.chatManager = CallLogDatabase.getInstance(this.context);
        this.copyButton = (Button)this.contentView.findViewById(R.id.im_popup_me_copy_textview);
        this.deleteButton = (Button)this.contentView.findViewById(R.id.im_popup_me_delete_textview);
        this.forwardButton = (Button)this.contentView.findViewById(R.id.im_popup_me_forward_textview);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches plus focus let a tap elsewhere or the back key dismiss the popup. An
        // empty background is set because PopupWindow handles outside touches only when it has one
        // on older platform versions.
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        BitmapDrawable background = new BitmapDrawable();
        this.setBackgroundDrawable(background);
        this.copyButton.setOnClickListener(new CopyOptionClickListener(this));
        this.deleteButton.setOnClickListener(new DeleteOptionClickListener(this));
        this.forwardButton.setOnClickListener(new ForwardOptionClickListener(this));
    }
}
