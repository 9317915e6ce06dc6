/*
 * Signs a number up from the More tab's sign-up screen and feeds the PIN back the way the device
 * would, through a hand-built SMS broadcast. The setup submits NUMBER, waits until the screen has
 * armed its PIN retry timer, and takes the PIN the softswitch recorded as sent. pdu builds the raw
 * SMS-DELIVER bytes, and receiveSms wraps them in the platform's SMS_RECEIVED intent. The tests
 * vary the sender, the PIN and whether the SMS arrives at all.
 */
package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.AppHost;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    static final String NUMBER = "8801700000001";
    static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    AppHost host;
    SignupActivity signup;
    String pin;

    /** From the More tab, signs up the number and waits for the softswitch's PIN SMS. */
    @Before
    public void start() throws Exception {
        host = new AppHost();
        MorePageActivity more = host.showTab(host.launch(), MorePageActivity.class);
        signup = host.open(SignupActivity.class, MorePageTest.tap(more, 3));
        ((EditText) signup.findViewById(R.id.signup_number)).setText(NUMBER);
        signup.findViewById(R.id.signup_button).performClick();
        // A set retry timer shows that the request went out and that the screen now waits for the
        // SMS.
        waitFor(() -> signup.pinRetryTimer != null);
        pin = host.softswitch.sentSms.get(NUMBER);
    }

    @After
    public void stop() {
        host.close();
    }

    /** Plays the device: an SMS with the text arrives from the sender. */
    void receiveSms(String sender, String text) {
        // The platform delivers SMS as an array of PDUs under the pdus extra; the idle lets the
        // receivers run before the test checks their effects.
        host.app.sendBroadcast(new Intent(SMS_RECEIVED).putExtra("pdus", new Object[] { pdu(sender, text) }));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GSM SMS-DELIVER PDU from a numeric sender with a 7-bit text. */
    static byte[] pdu(String sender, String text) {
        // Digits are packed two per byte, so an odd-length sender is padded with F. The F always
        // lands in a high nibble, which is why only that nibble is parsed as hex.
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        // The size adds the header bytes, the packed address, protocol and coding, seven fixed
        // bytes, the length byte and the septets rounded up to whole bytes; for sender 5555 and
        // text 1234 that is 2+2+2+2+7+1+4 = 20.
        byte[] out = new byte[2 + 2 + digits.length() / 2 + 2 + 7 + 1 + (text.length() * 7 + 7) / 8];
        int i = 0;
        out[i++] = 0x00; // no service centre
        out[i++] = 0x04; // SMS-DELIVER
        // The address length counts digits, not bytes, so it takes the unpadded sender.
        out[i++] = (byte) sender.length();
        out[i++] = (byte) 0x81;
        for (int d = 0; d < digits.length(); d += 2) {
            // Each pair of digits is swapped into one byte: 88 becomes 0x88 and 01 becomes 0x10.
            out[i++] = (byte) (Integer.parseInt(digits.substring(d + 1, d + 2), 16) << 4 | Integer.parseInt(digits.substring(d, d + 1)));
        }
        // Both bytes stay zero because a new array starts zeroed.
        i += 2; // protocol id, 7-bit coding
        for (int b : new int[] { 0x42, 0x21, 0x51, 0x21, 0, 0, 0 }) {
            out[i++] = (byte) b;
        }
        // For 7-bit text the length byte counts characters, not bytes.
        out[i++] = (byte) text.length();
        for (int c = 0; c < text.length(); c++) {
            // Character c starts at bit c*7 of the text area; its low bits go into that byte,
            // shifted by bit%8.
            int bit = c * 7;
            out[i + bit / 8] |= (byte) (text.charAt(c) << (bit % 8));
            // A 7-bit character shifted by s fills only 8-s bits of its byte, so for s above 1 the
            // high bits spill into the next byte. For example, character 2 starts at bit 14, keeps
            // two bits in byte 1 and puts its other five in byte 2.
            if (bit % 8 > 1) {
                out[i + bit / 8 + 1] |= (byte) (text.charAt(c) >> (8 - bit % 8));
            }
        }
        return out;
    }

    @Test
    public void thePinFromTheSmsSignsUp() {
        receiveSms(signup.getString(R.string.signup_sms_token), pin);
        waitFor(signup::isFinishing);
        assertEquals("Sign-up successful", ShadowToast.getTextOfLatestToast());
        waitFor(() -> host.softswitch.users.containsKey(NUMBER));
    }

    @Test
    public void withoutTheSmsThePinComesAgainFromTheSoftswitch() {
        // Thirty seconds on the main looper let the retry timer fire, and the PIN that then comes
        // back from the softswitch finishes the sign-up without any SMS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(signup::isFinishing);
        assertEquals("Sign-up successful", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anSmsFromAnotherSenderIsNotThePin() {
        // Only an SMS from the sign-up token sender counts; this one leaves no TEMP_PIN stored and
        // keeps the screen open.
        receiveSms("5555", pin);
        assertNull(signup.prefs.getString("TEMP_PIN", null));
        assertFalse(signup.isFinishing());
    }

    @Test
    public void aPinTheSoftswitchRefusesFails() {
        // Always a PIN that differs from the real one.
        receiveSms(signup.getString(R.string.signup_sms_token), pin.equals("0000") ? "1111" : "0000");
        waitFor(() -> !signup.signingUp);
        // The wait ends once the request is answered; the extra idle lets the failure toast be
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Invalid password", ShadowToast.getTextOfLatestToast());
        assertFalse(signup.isFinishing());
    }
}
