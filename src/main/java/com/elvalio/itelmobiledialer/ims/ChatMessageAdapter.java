/*
 * Binds each row of the chat's message cursor to ims_message_row, reading id, text, number, date,
 * type and delivery status by column name. Type 0 marks our own messages, and any other value
 * marks an incoming one. The name cache, bubble width, thumbnail size, placeholders, image loader
 * and time flags all come from the SendMessageActivity it holds. File taps end in openFile, and
 * long presses build a MessageOptionsLongClickListener with the row's id and content.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.EmoticonSet;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.io.File;
import java.util.Locale;

/**
 * The chat's bubbles: ours on the right, theirs on the left with the sender in a group, a date
 * line where the day changes, the time and delivery state, and for a file ("[file]:path") its
 * thumbnail and name, which open it. A long press offers the message options.
 */
final class ChatMessageAdapter extends android.support.v4.widget.CursorAdapter {

    final SendMessageActivity activity;
    final Context context;

    ChatMessageAdapter(SendMessageActivity activity) {
        // The adapter starts with no cursor and no automatic requery; a cursor has to be swapped
        // in before any rows appear.
        super(activity, null, false);
        this.activity = activity;
        this.context = activity;
    }

    /** Opens the file in an app for its type. */
    static void openFile(ChatMessageAdapter adapter, File file) {
        // The extension is taken from the file's URI and lowercased, so "Clip.MP4" becomes mp4
        // before the MIME lookup.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        try {
            adapter.context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(adapter.context, R.string.no_app_to_open_file, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.ims_message_row, parent, false);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String content = cursor.getString(cursor.getColumnIndex("messagecontent"));
        String number = cursor.getString(cursor.getColumnIndex("number"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        int type = cursor.getInt(cursor.getColumnIndex("messagetype"));
        int status = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
        // Compares this row's day with the previous row's. The first row, where moveToPrevious
        // fails, always shows the date line, and so does any row whose formatted date differs from
        // the row above.
        boolean newDay = !cursor.moveToPrevious()
                || !DateUtils.formatDateTime(context, cursor.getLong(cursor.getColumnIndex("date")), DateUtils.FORMAT_SHOW_DATE)
                        .equals(DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_DATE));
        // Returns the cursor to this row. On row 0 the failed moveToPrevious leaves it at -1, and
        // moveToNext brings it back to 0.
        cursor.moveToNext();

        TextView dateLine = (TextView) view.findViewById(R.id.message_date);
        dateLine.setVisibility(newDay ? View.VISIBLE : View.GONE);
        dateLine.setText(DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY));
        ((LinearLayout) view).setGravity(type == 0 ? Gravity.RIGHT : Gravity.LEFT);
        View bubble = view.findViewById(R.id.message_bubble);
        bubble.setBackgroundResource(type == 0 ? R.drawable.bubble_out : R.drawable.bubble_in);

        TextView sender = (TextView) view.findViewById(R.id.message_sender);
        Object name = activity.nameCache.get(number);
        // The sender line shows only for incoming messages in a group. It uses the cached name
        // when one exists, and the raw number otherwise.
        sender.setVisibility(SendMessageActivity.isGroup && type != 0 ? View.VISIBLE : View.GONE);
        sender.setText(name != null ? name.toString() : number);

        TextView text = (TextView) view.findViewById(R.id.message_text);
        text.setMaxWidth(activity.maxBubbleWidth);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.message_thumbnail);
        if (content != null && content.startsWith("[file]:")) {
            // 7 is the length of "[file]:", so "[file]:/sdcard/a.png" yields "/sdcard/a.png".
            String path = content.substring(7);
            String lower = path.toLowerCase(Locale.US);
            thumbnail.setVisibility(View.VISIBLE);
            // Both sides are set to thumbSize, which makes the thumbnail square.
            thumbnail.getLayoutParams().width = thumbnail.getLayoutParams().height = activity.thumbSize;
            // Only image extensions get a real thumbnail loaded. Videos get the video placeholder
            // and every other file gets the generic one.
            if (lower.matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
                activity.imageLoader.loadImage(path, thumbnail);
            } else {
                thumbnail.setImageBitmap(lower.matches(".*\\.(mp4|3gp|mkv|webm)") ? activity.videoPlaceholder : activity.filePlaceholder);
            }
            thumbnail.setOnClickListener(new FileOpenClickListener(this, path));
            // The name text gets its own listener with the same path as the thumbnail.
            text.setOnClickListener(new FilePathClickListener(this, path));
            text.setText(new File(path).getName());
        } else {
            thumbnail.setVisibility(View.GONE);
            // Cleared because rows are recycled; without this, a plain message could keep a file
            // row's click listener.
            text.setOnClickListener(null);
            text.setText(EmoticonSet.getSmiledText(context, content));
        }

        int state;
        if (type == 0) {
            // Outgoing: 200 reads as sent, 404 as failed, and any other status as still sending.
            state = status == 200 ? R.string.message_sent : status == 404 ? R.string.message_failed : R.string.message_sending;
        } else {
            // Incoming: 1000 means still receiving and 404 means the receive failed. Anything else
            // gives 0, which means no label.
            state = status == 1000 ? R.string.message_receiving : status == 404 ? R.string.message_receiving_failed : 0;
        }
        String time = DateUtils.formatDateTime(context, date, activity.flagsValue);
        ((TextView) view.findViewById(R.id.message_info)).setText(state == 0 ? time : time + "  " + context.getString(state));

        // One listener serves both the bubble and the text, so a long press on either opens the
        // options for this id and content.
        MessageOptionsLongClickListener options = new MessageOptionsLongClickListener(this, id, content);
        bubble.setOnLongClickListener(options);
        text.setOnLongClickListener(options);
    }
}
