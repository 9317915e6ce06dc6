/*
 * Robolectric tests of the dial-pad tab. They cover keys found by their tag text, the delete and
 * call keys, the input field's copy-and-paste popup, RootActivity.dialNumber and Back on other
 * tabs. Call requests are captured as GUI_ACTION intents that carry the number under "startcall".
 * Setup opens the tab and starts listening before any test acts, so every request lands in
 * requests.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.AppHost;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialPadTest {

    AppHost host;
    RootActivity root;
    ITelMobileDialerGUI dialer;
    List<Intent> requests;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        root = host.launch();
        dialer = host.showTab(root, ITelMobileDialerGUI.class);
        requests = host.listen(DialerService.GUI_ACTION);
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void keysTypeTheNumberAndTheCallKeyCallsIt() {
        for (String key : new String[] { "0", "1", "7", "*", "9" }) {
            // Each key is found by a view tag equal to its character.
            dialer.findViewById(android.R.id.content).findViewWithTag(key).performClick();
        }
        // Delete removes the last character, so "017*9" becomes "017*".
        dialer.findViewById(R.id.delete_key).performClick();
        EditText input = (EditText) dialer.findViewById(R.id.input);
        assertEquals("017*", input.getText().toString());
        dialer.findViewById(R.id.call_key).performClick();
        // Idling delivers the request before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("017*", requests.get(0).getStringExtra("startcall"));
    }

    @Test
    public void longPressOffersCopyAndPaste() {
        EditText input = (EditText) dialer.findViewById(R.id.input);
        input.setText("8801711");
        // Selecting 2 to 5 in "8801711" picks "017".
        input.setSelection(2, 5);
        input.performLongClick();
        dialer.popup.getContentView().findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) dialer.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("017", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(dialer.getString(R.string.text_copied_to_clipboard), ShadowToast.getTextOfLatestToast());
        assertFalse(dialer.popup.isShowing());
        // A selection given end first (7, 4) still copies characters 4 to 7, "711".
        input.setSelection(7, 4);
        input.performLongClick();
        dialer.popup.getContentView().findViewById(R.id.copy).performClick();
        assertEquals("711", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        input.setText("99");
        // Pasting over a full selection of "99" replaces it with the clipboard's "711", and the
        // popup closes.
        input.setSelection(0, 2);
        input.performLongClick();
        dialer.popup.getContentView().findViewById(R.id.paste).performClick();
        assertEquals("711", input.getText().toString());
        assertFalse(dialer.popup.isShowing());
    }

    @Test
    public void emptyInputCallsNothing() {
        dialer.findViewById(R.id.call_key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the input empty, the call key sends no request.
        assertTrue(requests.isEmpty());
    }

    @Test
    public void dialNumberShowsTheNumberAndCallsIt() {
        root.dialNumber("8801711");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8801711", ((EditText) dialer.findViewById(R.id.input)).getText().toString());
        // dialNumber both fills the input and sends the call request.
        assertEquals("8801711", requests.get(0).getStringExtra("startcall"));
    }

    @Test
    public void backOnAnotherTabGoesToTheDialPadThenLeaves() {
        // Back from the More tab at index 4 returns to tab 0; Back on tab 0 leaves root running.
        root.getTabHost().setCurrentTab(4);
        host.showTab(root, MorePageActivity.class).onBackPressed();
        assertEquals(0, root.getTabHost().getCurrentTab());
        host.showTab(root, ITelMobileDialerGUI.class).onBackPressed();
        assertEquals(0, root.getTabHost().getCurrentTab());
        assertFalse(root.isFinishing());
    }
}
