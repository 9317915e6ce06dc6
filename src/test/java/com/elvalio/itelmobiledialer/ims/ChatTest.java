package com.elvalio.itelmobiledialer.ims;

import static com.elvalio.itelmobiledialer.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.AppHost;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.SipMessage;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    static final String FAR = "8802000000001";
    AppHost host;
    SipUser far;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        host.launch();
        far = new SipUser(FAR);
    }

    @After
    public void stop() {
        far.close();
        host.close();
    }

    SendMessageActivity open(Intent intent) {
        return Robolectric.buildActivity(SendMessageActivity.class, intent.setClass(host.app, SendMessageActivity.class)).setup().get();
    }

    static String row(SendMessageActivity chat, int position) {
        ListView list = chat.messageList;
        if (list.getAdapter().getCount() <= position) {
            return "";
        }
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(R.id.message_text)).getText() + "|" + ((TextView) view.findViewById(R.id.message_info)).getText();
    }

    int count(String sql) {
        return (int) android.database.DatabaseUtils.longForQuery(CallLogDatabase.getInstance(host.app).getReadableDatabase(), sql, null);
    }

    @Test
    public void oneToOneChatSendsReceivesAndFollowsTheService() throws Exception {
        SendMessageActivity chat = open(new Intent().putExtra("number", FAR));
        waitFor(() -> "Registered".equals(((TextView) chat.findViewById(R.id.info)).getText().toString()));
        assertEquals(View.GONE, chat.sendButton.getVisibility());
        chat.messageInput.setText("Hello");
        assertEquals(View.VISIBLE, chat.sendButton.getVisibility());
        assertEquals(View.GONE, chat.soundButton.getVisibility());
        chat.sendButton.performClick();
        assertEquals("", chat.messageInput.getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Hello", far.receive(m -> m.isRequest()).body);
        waitFor(() -> row(chat, 0).endsWith("Sent"));

        SipMessage reply = far.request("MESSAGE", "8801000000000");
        reply.body = "Hi there";
        far.send(reply);
        waitFor(() -> chat.messageList.getAdapter().getCount() == 2);
        assertTrue(row(chat, 1).startsWith("Hi there|"));
        waitFor(() -> count("SELECT COUNT(*) FROM messages WHERE isread = 0") == 0);

        host.app.getSharedPreferences("MobileDialer", 0).edit().putString("op_code", "1").commit();
        android.support.v4.content.LocalBroadcastManager.getInstance(host.app)
                .sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("start_registration", ""));
        waitFor(() -> "Unknown operator code".equals(((TextView) chat.findViewById(R.id.info)).getText().toString()));
        assertEquals(R.drawable.inactive, shadowOf(chat.findViewById(R.id.registration_status).getBackground()).getCreatedFromResId());
    }

    @Test
    public void sendingWhileNotRegisteredKeepsTheText() {
        SendMessageActivity chat = open(new Intent().putExtra("number", FAR));
        SIPProvider.registered = false;
        chat.messageInput.setText("Later");
        chat.sendButton.performClick();
        assertEquals("The dialer is not registered", ShadowToast.getTextOfLatestToast());
        assertEquals("Later", chat.messageInput.getText().toString());
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        SendMessageActivity chat = open(new Intent().putExtra("number", FAR));
        chat.sendButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, count("SELECT COUNT(*) FROM messages"));
    }
}
