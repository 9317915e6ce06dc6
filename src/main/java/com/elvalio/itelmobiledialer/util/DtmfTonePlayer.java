/*
 * Plays the DTMF sound of each pressed key through one ToneGenerator that all instances share.
 */
package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the DTMF tone of a pressed pad key on the DTMF stream.
 */
public class DtmfTonePlayer {

    /** One for the process: each holds an audio track, and the call screens never release theirs. */
    private static final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

    /**
     * 0 to 9 are the digits, 10 is star and 11 is hash: the same values as
     * ToneGenerator.TONE_DTMF_0..9, TONE_DTMF_S and TONE_DTMF_P.
     */
    public void playTone(int tone) {
        // Each press sounds for 150 ms on the DTMF stream at 80 percent of its maximum volume. The
        // tone is one of the ToneGenerator constants named above.
        toneGenerator.startTone(tone, 150);
    }
}
