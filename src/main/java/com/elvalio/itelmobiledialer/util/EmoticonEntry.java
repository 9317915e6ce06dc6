/*
 * Pairs an emoticon's typed text with the drawable resource that replaces it. Both values are
 * fixed when the entry is made.
 */
package com.elvalio.itelmobiledialer.util;

/**
 * One emoticon: the text typed in a message and the picture shown in its place.
 */
public class EmoticonEntry {

    public final String text;
    public final int drawable;

    public EmoticonEntry(String text, int drawable) {
        this.text = text;
        this.drawable = drawable;
    }
}
