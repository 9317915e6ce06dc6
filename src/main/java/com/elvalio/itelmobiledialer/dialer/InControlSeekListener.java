/*
 * Seek bar listener shared by the in and out gain bars. Every progress change, by the user or by
 * code, clears the bar's current level highlight and then highlights level progress + 1 through
 * static helpers on CallFrameGUIActivity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

/**
 * Moves the highlight to the in gain bar's level label (the out bar's too): progress 0 is level 1.
 */
class InControlSeekListener implements SeekBar.OnSeekBarChangeListener {

    final CallFrameGUIActivity activity;

    InControlSeekListener(final CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Cleared first so only one label stays lit; for example, progress 4 lights level 5.
        CallFrameGUIActivity.clearLevelHighlight(activity, bar);
        CallFrameGUIActivity.highlightLevel(activity, bar, progress + 1);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }

}
