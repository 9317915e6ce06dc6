package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

/**
 * Moves the highlight to the out gain bar's level label: progress 0 is level 1.
 */
final class OutControlSeekListener implements SeekBar.OnSeekBarChangeListener {

    final CallFrameGUIActivity activity;

    OutControlSeekListener(final CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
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
