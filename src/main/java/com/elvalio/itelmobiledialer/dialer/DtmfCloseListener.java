/*
 * Resets the call screen's DTMF handle image to its closed-pad drawable when the DTMF pad reports
 * that it has closed.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.DtmfPadCloseCallback;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class DtmfCloseListener implements DtmfPadCloseCallback {

    final CallFrameGUIActivity activity;

    DtmfCloseListener(final CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPadClosed() {

        activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
    }

}
