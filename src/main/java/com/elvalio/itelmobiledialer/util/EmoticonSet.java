/*
 * Turns message text into a Spannable that draws each emoticon code as its picture. On the first
 * call, one regex is built from every code in the list. Each match then gets an ImageSpan of the
 * entry whose text equals the match. The two other methods are only other names for getSmiledText.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoticons, in the order the emoticon pad shows them, and the text form of messages and notes
 * with each emoticon's text drawn as its picture.
 */
public class EmoticonSet {

    /**
     * Fixed-size list. The order sets the order of the regex alternatives, and at a given position
     * the first alternative that matches wins. A new code that begins with an existing code must
     * go before it.
     */
    public static final List<EmoticonEntry> emoticons = Arrays.asList(
            new EmoticonEntry(":)", R.drawable.emo_smile),
            new EmoticonEntry(":(", R.drawable.emo_sad),
            new EmoticonEntry(";)", R.drawable.emo_wink),
            new EmoticonEntry(":D", R.drawable.emo_laugh),
            new EmoticonEntry(":P", R.drawable.emo_tongue),
            new EmoticonEntry(":O", R.drawable.emo_surprised),
            new EmoticonEntry(":*", R.drawable.emo_kiss),
            new EmoticonEntry("<3", R.drawable.emo_heart));

    /**
     * Built lazily from emoticons on the first call and kept from then on, so later changes to the
     * list are never seen.
     */
    private static Pattern pattern;

    /**
     * The text with a picture over each emoticon's characters; the characters stay, so toString()
     * gives the text back. Null gives "".
     */
    public static CharSequence getSmiledText(Context context, String text) {
        if (text == null) {
            return "";
        }
        if (pattern == null) {
            StringBuilder codes = new StringBuilder();
            for (EmoticonEntry entry : emoticons) {
                // Pattern.quote makes characters such as ")" and "*" match as literal text, not as
                // regex syntax.
                codes.append(codes.length() == 0 ? "" : "|").append(Pattern.quote(entry.text));
            }
            pattern = Pattern.compile(codes.toString());
        }
        Spannable spannable = new SpannableString(text);
        Matcher matcher = pattern.matcher(text);
        // Matches do not overlap. In ":):(", ":)" takes 0 to 2 and ":(" takes 2 to 4.
        while (matcher.find()) {
            for (EmoticonEntry entry : emoticons) {
                if (entry.text.equals(matcher.group())) {
                    // EXCLUSIVE_EXCLUSIVE stops the picture from spreading over text typed at
                    // either edge of the code.
                    spannable.setSpan(new ImageSpan(context, entry.drawable), matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannable;
    }

    public static CharSequence getEmoticonText(Context context, String text) {
        return getSmiledText(context, text);
    }

    public static CharSequence getFormattedText(Context context, String text) {
        return getSmiledText(context, text);
    }
}
