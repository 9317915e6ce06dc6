/*
 * Runnable for the call screen that makes its quality bar INVISIBLE when run; the bar keeps its
 * layout space, unlike GONE.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

/**
 * Hides the quality bar again after the call ended, in case a quality update showed it meanwhile.
 */
final class HideQualityTask implements Runnable {

    final CallFrameGUIActivity activity;

    HideQualityTask(final CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.qualityBar.setVisibility(View.INVISIBLE);
    }

}
