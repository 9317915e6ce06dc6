/*
 * A single callback. The index is a position in EmoticonSet.emoticons, not the emoticon itself.
 */
package com.elvalio.itelmobiledialer.ims;

/** The host of EmoPadFragment: an emoticon of EmoticonSet.emoticons was tapped. */
public interface OnEmoClickListener {
    void onEmoticonClicked(int emoticonIndex);
}
